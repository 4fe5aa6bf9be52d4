/*
 * Enumerates eight kinds of resource download failure, ending in UNKNOWN. It also exposes them as
 * Kotlin EnumEntries, built once from values() when the enum is initialized.
 */
package com.synotor.bluemango.resource;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import org.jetbrains.annotations.NotNull;

public enum DownloadError {
    NETWORK_UNAVAILABLE,
    MD5_MISMATCH,
    EXTRACT_FAILED,
    DOWNLOAD_FAILED,
    SERVER_ERROR,
    DISK_SPACE_INSUFFICIENT,
    VALIDATION_FAILED,
    UNKNOWN;
    @NotNull
    public static EnumEntries<DownloadError> getEntries() { return ENTRIES; }
    /**
     * Holds a single list built from values(), so every getEntries call returns the same
     * EnumEntries object.
     */
    private static final EnumEntries<DownloadError> ENTRIES = EnumEntriesKt.enumEntries(values());
}
