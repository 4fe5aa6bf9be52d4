/*
 * Reports the debug feature as enabled; the check always returns true.
 */
package com.synotor.bluemango.ui.debug;

public abstract class DebugFlags {
    public static boolean isDebugEnabled() { return true; }
}
