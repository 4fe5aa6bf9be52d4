package com.synotor.bluemango.ui.login;

import dagger.hilt.e;

import p8.a_2;

/**
 * Component para Hilt que inyecta en la Activity.
 */
@e
@a_2
@r8.e
public interface LoginMasterActivityComponent {
    /**
     * The single entry point that Hilt_LoginMasterActivity.inject calls with this activity.
     */
    void injectLoginMasterActivity(LoginMasterActivity activity);
}
