package com.synotor.bluemango.ui.liveroom;

import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.InstallIn;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.android.components.ActivityComponent;

@OriginatingElement(topLevelClass = LiveRoomActivity.class)
@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface LiveRoomActivityComponent {
    /**
     * The single entry point that Hilt_LiveRoomActivity.inject calls with this activity.
     */
    void injectLiveRoomActivity(LiveRoomActivity activity);
}
