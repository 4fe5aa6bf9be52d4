/*
 * Login methods whose toString gives lowercase names, while name() still returns the declared
 * capitalized form.
 */
package com.synotor.bluemango.data.network.model;

import kotlin.NoWhenBranchMatchedException;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum LoginType {
    Mobile,
    Email,
    Facebook;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    public static EnumEntries<LoginType> getEntries() {
        return $ENTRIES;
    }

    /**
     * A constant added without its own case reaches the default branch and throws
     * NoWhenBranchMatchedException at runtime.
     */
    @NotNull
    @Override
    public String toString() {
        switch (this) {
            case Mobile:
                return "mobile";
            case Email:
                return "email";
            case Facebook:
                return "facebook";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
