package com.synotor.bluemango.ui.main;

import dagger.hilt.e;

/**
 * Lets the base class inject MainActivity through its component.
 */
@e
@p8.a_2
@r8.e
public interface MainActivityInjector {
    void injectMainActivity(MainActivity activity);
}
