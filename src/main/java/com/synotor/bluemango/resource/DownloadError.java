package com.synotor.bluemango.resource;

public enum DownloadError {
    NETWORK_UNAVAILABLE,
    MD5_MISMATCH,
    EXTRACT_FAILED,
    DOWNLOAD_FAILED,
    SERVER_ERROR,
    DISK_SPACE_INSUFFICIENT,
    VALIDATION_FAILED,
    UNKNOWN;
    @xd.r_2
    public static ka.a_2<DownloadError> getEntries() { return ENTRIES; }
    /**
     * Built once from values(); reordering the constants changes the order seen here.
     */
    private static final ka.a_2<DownloadError> ENTRIES = ka.b_2.a(values());
}
