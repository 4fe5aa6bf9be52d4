/*
 * Activity-component entry point whose single method injects LiveRoomSettingActivity.
 * Hilt_LiveRoomSettingActivity calls it after casting its component.
 */
package com.synotor.bluemango.ui.setting.liveroom;

import dagger.hilt.InstallIn;

import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.android.components.ActivityComponent;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = LiveRoomSettingActivity.class)
@GeneratedEntryPoint
public interface LiveRoomSettingActivityInjector {
  void injectLiveRoomSettingActivity(LiveRoomSettingActivity liveRoomSettingActivity);
}
