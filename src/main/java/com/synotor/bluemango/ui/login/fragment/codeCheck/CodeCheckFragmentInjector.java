package com.synotor.bluemango.ui.login.fragment.codeCheck;

import dagger.hilt.e;

/**
 * Lets the base class inject CodeCheckFragment through its component.
 */
@e
@p8.a_2
@r8.e
public interface CodeCheckFragmentInjector {
    void injectCodeCheckFragment(CodeCheckFragment fragment);
}
