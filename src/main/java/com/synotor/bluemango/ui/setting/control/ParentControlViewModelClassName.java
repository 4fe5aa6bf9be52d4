/*
 * Stores the ParentControlViewModel class name as a mutable static string.
 */
package com.synotor.bluemango.ui.setting.control;

public abstract class ParentControlViewModelClassName {
  public static String viewModelClassName = "com.synotor.bluemango.ui.setting.control.ParentControlViewModel";

}
