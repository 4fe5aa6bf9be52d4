/*
 * Entry point installed in the activity component. Hilt_LanguagesActivity casts its component to
 * this interface to inject fields.
 */
package com.synotor.bluemango.ui.setting.languages;

import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.InstallIn;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.android.components.ActivityComponent;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = LanguagesActivity.class)
@GeneratedEntryPoint
public interface LanguagesActivityInjector {
  void injectLanguagesActivity(LanguagesActivity languagesActivity);
}
