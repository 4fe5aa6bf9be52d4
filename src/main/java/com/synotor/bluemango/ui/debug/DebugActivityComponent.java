/*
 * Declares the Hilt entry point, installed in the activity component, whose generated component
 * Hilt_DebugActivity casts to inject a DebugActivity's members.
 */
package com.synotor.bluemango.ui.debug;

import dagger.hilt.InstallIn;

import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.android.components.ActivityComponent;

@OriginatingElement(topLevelClass = DebugActivity.class)
@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface DebugActivityComponent {

    void injectDebugActivity(DebugActivity activity);
}
