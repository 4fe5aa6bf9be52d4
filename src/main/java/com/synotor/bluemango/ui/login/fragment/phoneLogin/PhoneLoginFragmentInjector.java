/*
 * Declares the entry point that the fragment component implements, so that Hilt_PhoneLoginFragment
 * can inject its PhoneLoginFragment subclass.
 */
package com.synotor.bluemango.ui.login.fragment.phoneLogin;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.android.components.FragmentComponent;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = PhoneLoginFragment.class)
@GeneratedEntryPoint
public interface PhoneLoginFragmentInjector {
    /**
     * Called from injectIfNeeded during onAttach, at most once per fragment instance.
     */
    void injectPhoneLoginFragment(PhoneLoginFragment fragment);
}
