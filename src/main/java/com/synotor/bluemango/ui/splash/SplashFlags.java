/*
 * Feature switch for the splash screen. It always returns true.
 */
package com.synotor.bluemango.ui.splash;

public abstract class SplashFlags {
        public static boolean isSplashEnabled() {
            return true;
        }
}
