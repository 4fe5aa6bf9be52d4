/*
 * Declares the entry point that the activity component implements, which Hilt_MainActivity casts
 * its generated component to.
 */
package com.synotor.bluemango.ui.main;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.android.components.ActivityComponent;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = MainActivity.class)
@GeneratedEntryPoint
public interface MainActivityInjector {
    /**
     * Invoked from the context-available listener at most once per activity.
     */
    void injectMainActivity(MainActivity activity);
}
