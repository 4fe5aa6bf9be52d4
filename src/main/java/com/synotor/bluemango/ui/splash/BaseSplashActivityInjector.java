/*
 * Entry point in the activity component for injecting BaseSplashActivity. Hilt_BaseSplashActivity
 * reaches it by casting its component to this type.
 */
package com.synotor.bluemango.ui.splash;

import dagger.hilt.InstallIn;

import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.android.components.ActivityComponent;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = BaseSplashActivity.class)
@GeneratedEntryPoint
public interface BaseSplashActivityInjector {
  void injectBaseSplashActivity(BaseSplashActivity baseSplashActivity);
}
