package com.synotor.bluemango.ui.liveroom;

import p8.a_2;

@a_2
@dagger.hilt.e
@r8.e
public interface LiveRoomActivityComponent {
    /**
     * The single entry point that Hilt_LiveRoomActivity.inject calls with this activity.
     */
    void injectLiveRoomActivity(LiveRoomActivity activity);
}
