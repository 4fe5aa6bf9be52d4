/*
 * Records the SplashViewModel class name as a mutable static string.
 */
package com.synotor.bluemango.ui.splash;

public abstract class SplashViewModelRef {
  public static String viewModelClassName = "com.synotor.bluemango.ui.splash.SplashViewModel";

}
