/*
 * Two audio kinds, CHAT and PRACTICE; getEntries hands back a single EnumEntries list created once
 * from values() when the class initializes.
 */
package com.synotor.bluemango.data.db.model;


import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AudioType {
    CHAT,
    PRACTICE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    public static EnumEntries<AudioType> getEntries() {
        return $ENTRIES;
    }
}
