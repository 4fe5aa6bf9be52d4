/*
 * Feature switch for languages. It unconditionally returns true.
 */
package com.synotor.bluemango.ui.setting.languages;

public abstract class LanguagesFlags {
    public static boolean isLanguagesEnabled() {
        return true;
    }

}
