/*
 * Keeps the fully qualified DebugViewModel class name in a non-final static string.
 */
package com.synotor.bluemango.ui.debug;

public abstract class DebugViewModelRefs {
    public static String viewModelClassName =
            "com.synotor.bluemango.ui.debug.DebugViewModel";
}
