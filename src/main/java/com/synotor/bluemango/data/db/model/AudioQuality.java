package com.synotor.bluemango.data.db.model;

import ca.c0_2;

import ka.a_2;
import ka.b_2;

import xd.r_2;

@c0_2
public enum AudioQuality {
    LOW,
    MEDIUM,
    HIGH;

    /**
     * Built once at class load, in declaration order LOW, MEDIUM, HIGH.
     */
    private static final a_2 $ENTRIES = b_2.a(values());
    @r_2
    public static a_2<AudioQuality> getEntries() {
        return $ENTRIES;
    }
}
