/*
 * Three quality levels, LOW to HIGH in declaration order, with getEntries returning one
 * EnumEntries list built from values() at class load.
 */
package com.synotor.bluemango.data.db.model;


import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AudioQuality {
    LOW,
    MEDIUM,
    HIGH;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    public static EnumEntries<AudioQuality> getEntries() {
        return $ENTRIES;
    }
}
