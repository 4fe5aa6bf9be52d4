package com.synotor.bluemango.ui.login.fragment.auth;

import dagger.hilt.e;

/**
 * Lets the base class inject AuthPhoneFragment through its component.
 */
@e
@p8.a_2
@r8.e
public interface AuthPhoneFragmentInjector {
    void injectAuthPhoneFragment(AuthPhoneFragment fragment);
}
