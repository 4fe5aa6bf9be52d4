package com.synotor.bluemango.ui.setting.control;

import dagger.hilt.e;

import p8.a_2;

/**
 * Hilt_ParentControlActivity.inject casts the component to this type, so it must keep this method.
 */
@e
@a_2
@r8.e
public interface ParentControlActivityInjector {
  void injectParentControlActivity(ParentControlActivity parentControlActivity);
}
