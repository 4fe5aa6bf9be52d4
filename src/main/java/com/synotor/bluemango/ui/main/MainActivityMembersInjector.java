package com.synotor.bluemango.ui.main;

import dagger.g_2;

public abstract class MainActivityMembersInjector implements g_2 {
    /**
     * Assigns the field directly, so presenter must not be private in MainActivity.
     */
    public static void injectMembers(MainActivity instance,MainPresenter presenter) {
        instance.presenter = presenter;
    }
}
