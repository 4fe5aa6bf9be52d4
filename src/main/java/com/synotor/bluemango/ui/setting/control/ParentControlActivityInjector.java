/*
 * Activity-component entry point with one member-injection method. Hilt_ParentControlActivity
 * reaches it by casting its component to this interface.
 */
package com.synotor.bluemango.ui.setting.control;

import dagger.hilt.InstallIn;

import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.android.components.ActivityComponent;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = ParentControlActivity.class)
@GeneratedEntryPoint
public interface ParentControlActivityInjector {
  void injectParentControlActivity(ParentControlActivity parentControlActivity);
}
