/*
 * Reports the login feature as enabled; always returns true.
 */
package com.synotor.bluemango.ui.login;

public abstract class LoginFlags {
    public static boolean isLoginEnabled() { return true; }
}
