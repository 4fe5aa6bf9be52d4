package com.synotor.bluemango;

import com.synotor.bluemango.ui.login.fragment.LoginSelectFragmentInjector;
import com.synotor.bluemango.ui.login.fragment.auth.AuthPhoneFragmentInjector;
import com.synotor.bluemango.ui.login.fragment.codeCheck.CodeCheckFragmentInjector;
import com.synotor.bluemango.ui.login.fragment.phoneLogin.PhoneLoginFragmentInjector;

/**
 * Fragment 層級的元件，實作各 Fragment 的注入介面。
 * */
public abstract class LoginFragmentBase implements LoginSelectFragmentInjector
        , AuthPhoneFragmentInjector
        , CodeCheckFragmentInjector
        , PhoneLoginFragmentInjector
        , u6.p_2
        , f8.c_2
        , dagger.hilt.android.internal.lifecycle.a_2.c_2
        , dagger.hilt.android.internal.managers.l_2
        , r8.b_2 {

    /**
     * Declares nothing beyond i8.c_2. A new login Fragment is injected by adding its injector
     * interface to this class's implements list.
     */
    @dagger.k_2.a_2
    interface LoginFragmentEntryPoint extends i8.c_2 {}
}
