package com.synotor.bluemango.ui.setting.languages;

import p8.a_2;

/**
 * Hilt_LanguagesActivity.inject casts the component to this type, so it must keep this method.
 */
@dagger.hilt.e
@a_2
@r8.e
public interface LanguagesActivityInjector {
  void injectLanguagesActivity(LanguagesActivity languagesActivity);
}
