/*
 * Keeps the LiveRoomSettingViewModel class name in a mutable static string.
 */
package com.synotor.bluemango.ui.setting.liveroom;

public abstract class LiveRoomSettingViewModelClassName {
  public static String viewModelClassName = "com.synotor.bluemango.ui.setting.liveroom.LiveRoomSettingViewModel";

}
