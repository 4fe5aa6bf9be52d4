package com.synotor.bluemango.data.network.model;

import ca.c0_2;
import ca.e0_2;

import ka.a_2;
import ka.b_2;

import xd.r_2;

@c0_2
public enum LoginType {
    Mobile,
    Email,
    Facebook;

    private static final a_2 $ENTRIES = b_2.a(values());
    @r_2
    public static a_2<LoginType> getEntries() {
        return $ENTRIES;
    }

    @r_2
    @Override
    public String toString() {
        // Returns lower-case text that differs from name(). valueOf needs the capitalized constant
        // name, not these strings.
        switch (this) {
            case Mobile:
                return "mobile";
            case Email:
                return "email";
            case Facebook:
                return "facebook";
            default:
                // Unreachable for the three constants declared above.
                throw new e0_2();
        }
    }
}
