/*
 * Feature switch for live room settings. It always returns true.
 */
package com.synotor.bluemango.ui.setting.liveroom;

public abstract class LiveRoomSettingFlags {
    public static boolean isLiveRoomSettingEnabled() {
        return true;
    }
}
