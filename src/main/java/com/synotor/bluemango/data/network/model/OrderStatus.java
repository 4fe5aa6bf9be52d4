/*
 * Three order states, Clean, AliCreated and WxCreated, plus a getEntries list built once from
 * values() at class load.
 */
package com.synotor.bluemango.data.network.model;


import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum OrderStatus {
    Clean,
    AliCreated,
    WxCreated;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    public static EnumEntries<OrderStatus> getEntries() {
        return $ENTRIES;
    }
}
