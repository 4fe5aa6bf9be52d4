/*
 * Keeps the fully qualified LoginViewModel class name in a non-final static string.
 */
package com.synotor.bluemango.ui.login;

public abstract class LoginViewModelNames {
    public static String viewModelClassName =
            "com.synotor.bluemango.ui.login.LoginViewModel";
}
