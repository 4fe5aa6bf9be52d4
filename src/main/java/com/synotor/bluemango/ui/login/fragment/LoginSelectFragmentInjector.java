/*
 * Declares the entry point that the fragment component implements, so that
 * Hilt_LoginSelectFragment can inject its LoginSelectFragment subclass.
 */
package com.synotor.bluemango.ui.login.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.android.components.FragmentComponent;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = LoginSelectFragment.class)
@GeneratedEntryPoint
public interface LoginSelectFragmentInjector {
    /**
     * Called from injectIfNeeded during onAttach, at most once per fragment instance.
     */
    void injectLoginSelectFragment(LoginSelectFragment fragment);
}
