/*
 * Feature switch for parent control. It always reports enabled.
 */
package com.synotor.bluemango.ui.setting.control;

public abstract class ParentControlFlags {
    public static boolean isParentControlEnabled() {
        return true;
    }

}
