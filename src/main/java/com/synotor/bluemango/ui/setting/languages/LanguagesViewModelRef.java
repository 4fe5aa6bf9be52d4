/*
 * Holds the LanguagesViewModel fully qualified class name in a mutable static.
 */
package com.synotor.bluemango.ui.setting.languages;

public abstract class LanguagesViewModelRef {
  public static String viewModelClassName = "com.synotor.bluemango.ui.setting.languages.LanguagesViewModel";

}
