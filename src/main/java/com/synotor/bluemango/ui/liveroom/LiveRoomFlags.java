/*
 * Reports the live room feature as enabled; always returns true.
 */
package com.synotor.bluemango.ui.liveroom;

public abstract class LiveRoomFlags {
    public static boolean isLiveRoomEnabled() { return true; }
}
