package com.synotor.bluemango.resource;

public enum ResourceSource {
    LOCAL_ASSET,
    SERVER_DOWNLOAD,
    EXISTING_LOCAL;
    @xd.r_2
    public static ka.a_2<ResourceSource> getEntries() { return ENTRIES; }
    /**
     * Built once from values(), so its order follows the declaration order of the constants.
     */
    private static final ka.a_2<ResourceSource> ENTRIES = ka.b_2.a(values());
}
