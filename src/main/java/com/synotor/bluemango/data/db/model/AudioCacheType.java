/*
 * Three cache-handling constants; $ENTRIES is built once from values() when the enum loads, and
 * getEntries returns that same list on every call.
 */
package com.synotor.bluemango.data.db.model;


import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AudioCacheType {
    DELETE_ALL,
    DELETE_SUCCEED,
    KEEP_ALL;


    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    public static EnumEntries<AudioCacheType> getEntries() {
        return $ENTRIES;
    }
}
