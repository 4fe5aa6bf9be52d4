package com.synotor.bluemango.data.db.model;

import ca.c0_2;

import ka.a_2;
import ka.b_2;

import xd.r_2;

/**
 * 設置樂譜的 demo 種類
 *      1. 合成語音
 *      2. 音訊
 *      3. 影片
 * */
@c0_2
public enum SheetDemoType {
    /**
     * getDesc() returns these strings, not the constant names, so renaming a constant leaves them
     * unchanged.
     */
    SYNTHETIC("synthetic"),
    DEMO_AUDIO("demo_audio"),
    DEMO_VIDEO("demo_video");

    @r_2
    private final String desc;
    SheetDemoType(String desc) {
        this.desc = desc;
    }

    @r_2
    public final String getDesc() {
        return desc;
    }


    private static final a_2 $ENTRIES = b_2.a(values());
    @r_2
    public static a_2<SheetDemoType> getEntries() {
        return $ENTRIES;
    }
}
