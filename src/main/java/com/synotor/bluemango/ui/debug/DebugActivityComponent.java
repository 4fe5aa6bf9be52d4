package com.synotor.bluemango.ui.debug;

import dagger.hilt.e;

import p8.a_2;

@a_2
@e
@r8.e
public interface DebugActivityComponent {

    /**
     * The single entry point that Hilt_DebugActivity.inject calls with this activity.
     */
    void injectDebugActivity(DebugActivity activity);
}
