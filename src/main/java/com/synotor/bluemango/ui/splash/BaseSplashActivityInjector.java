package com.synotor.bluemango.ui.splash;

import dagger.hilt.e;

import p8.a_2;

/**
 * Hilt_BaseSplashActivity.inject casts the component to this type, so it must keep this method.
 */
@e
@a_2
@r8.e
public interface BaseSplashActivityInjector {
  void injectBaseSplashActivity(BaseSplashActivity baseSplashActivity);
}
