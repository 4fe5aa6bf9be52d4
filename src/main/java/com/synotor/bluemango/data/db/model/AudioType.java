package com.synotor.bluemango.data.db.model;

import ca.c0_2;

import ka.a_2;
import ka.b_2;

import xd.r_2;

@c0_2
public enum AudioType {
    CHAT,
    PRACTICE;

    /**
     * Built once at class load; getEntries always returns this one object.
     */
    private static final a_2 $ENTRIES = b_2.a(values());
    @r_2
    public static a_2<AudioType> getEntries() {
        return $ENTRIES;
    }
}
