/*
 * Stores the given LoginPresenterImpl in the activity's presenter field, replacing whatever value
 * was there before.
 */
package com.synotor.bluemango.ui.login;

import dagger.MembersInjector;

public abstract class LoginMasterActivityInjector implements MembersInjector {
    public static void injectFactory(LoginMasterActivity activity, LoginPresenterImpl impl) {
        activity.presenter = impl;
    }
}
