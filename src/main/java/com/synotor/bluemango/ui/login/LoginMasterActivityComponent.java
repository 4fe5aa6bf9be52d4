/*
 * Declares the Hilt entry point installed in the activity component. Hilt_LoginMasterActivity
 * casts its generated component to this type to inject a LoginMasterActivity's members.
 */
package com.synotor.bluemango.ui.login;

import dagger.hilt.InstallIn;

import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.android.components.ActivityComponent;

/**
 * Component para Hilt que inyecta en la Activity.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = LoginMasterActivity.class)
@GeneratedEntryPoint
public interface LoginMasterActivityComponent {
    void injectLoginMasterActivity(LoginMasterActivity activity);
}
