package com.synotor.bluemango.ui.login.fragment.phoneLogin;

import dagger.hilt.e;

/**
 * Lets the base class inject PhoneLoginFragment through its component.
 */
@e
@p8.a_2
@r8.e
public interface PhoneLoginFragmentInjector {
    void injectPhoneLoginFragment(PhoneLoginFragment fragment);
}
