package com.synotor.bluemango.ui.setting.liveroom;

import dagger.hilt.e;

import p8.a_2;

/**
 * Hilt_LiveRoomSettingActivity.inject casts the component to this type, so it must keep this
 * method.
 */
@e
@a_2
@r8.e
public interface LiveRoomSettingActivityInjector {
  void injectLiveRoomSettingActivity(LiveRoomSettingActivity liveRoomSettingActivity);
}
