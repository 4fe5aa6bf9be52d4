/*
 * Keeps the fully qualified LiveRoomViewModel class name in a non-final static string.
 */
package com.synotor.bluemango.ui.liveroom;

public abstract class LiveRoomViewModelNames {
    public static String viewModelClassName =
            "com.synotor.bluemango.ui.liveroom.LiveRoomViewModel";
}
