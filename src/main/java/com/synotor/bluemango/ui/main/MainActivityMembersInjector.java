/*
 * Sets a MainActivity's presenter field from a supplied MainPresenter.
 */
package com.synotor.bluemango.ui.main;

import dagger.MembersInjector;

public abstract class MainActivityMembersInjector implements MembersInjector {
    /**
     * Static, so callers need no instance of this class.
     */
    public static void injectFactory(MainActivity instance,MainPresenter presenter) {
        instance.presenter = presenter;
    }
}
