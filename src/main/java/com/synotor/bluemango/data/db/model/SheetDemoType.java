/*
 * Three demo sources for a sheet, each tied to a fixed lowercase desc string set in its
 * constructor and read through getDesc; getEntries returns a list built once from values().
 */
package com.synotor.bluemango.data.db.model;


import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * 設置樂譜的 demo 種類
 *      1. 合成語音
 *      2. 音訊
 *      3. 影片
 * */
public enum SheetDemoType {
    SYNTHETIC("synthetic"),
    DEMO_AUDIO("demo_audio"),
    DEMO_VIDEO("demo_video");

    @NotNull
    private final String desc;
    SheetDemoType(String desc) {
        this.desc = desc;
    }

    @NotNull
    public final String getDesc() {
        return desc;
    }


    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    public static EnumEntries<SheetDemoType> getEntries() {
        return $ENTRIES;
    }
}
