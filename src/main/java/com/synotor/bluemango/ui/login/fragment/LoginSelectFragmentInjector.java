package com.synotor.bluemango.ui.login.fragment;

import dagger.hilt.e;

/**
 * Lets the base class inject LoginSelectFragment through its component.
 */
@e
@p8.a_2
@r8.e
public interface LoginSelectFragmentInjector {
    void injectLoginSelectFragment(LoginSelectFragment fragment);
}
