/*
 * Declares the entry point that the fragment component implements, so that Hilt_CodeCheckFragment
 * can inject its CodeCheckFragment subclass.
 */
package com.synotor.bluemango.ui.login.fragment.codeCheck;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.android.components.FragmentComponent;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = CodeCheckFragment.class)
@GeneratedEntryPoint
public interface CodeCheckFragmentInjector {
    /**
     * Called from injectIfNeeded during onAttach, at most once per fragment instance.
     */
    void injectCodeCheckFragment(CodeCheckFragment fragment);
}
