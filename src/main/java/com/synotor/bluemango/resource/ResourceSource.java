/*
 * Names three places a resource can come from and exposes them as Kotlin EnumEntries, built once
 * from values() at enum initialization.
 */
package com.synotor.bluemango.resource;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import org.jetbrains.annotations.NotNull;

public enum ResourceSource {
    LOCAL_ASSET,
    SERVER_DOWNLOAD,
    EXISTING_LOCAL;
    @NotNull
    public static EnumEntries<ResourceSource> getEntries() { return ENTRIES; }
    private static final EnumEntries<ResourceSource> ENTRIES = EnumEntriesKt.enumEntries(values());
}
