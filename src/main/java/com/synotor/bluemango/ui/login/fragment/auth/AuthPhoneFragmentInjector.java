/*
 * Declares the entry point that the fragment component implements, so that Hilt_AuthPhoneFragment
 * can inject its AuthPhoneFragment subclass.
 */
package com.synotor.bluemango.ui.login.fragment.auth;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.android.components.FragmentComponent;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = AuthPhoneFragment.class)
@GeneratedEntryPoint
public interface AuthPhoneFragmentInjector {
    /**
     * Called from injectIfNeeded during onAttach, at most once per fragment instance.
     */
    void injectAuthPhoneFragment(AuthPhoneFragment fragment);
}
