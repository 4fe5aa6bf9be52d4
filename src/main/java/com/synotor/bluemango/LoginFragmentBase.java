package com.synotor.bluemango;

import com.synotor.bluemango.ui.login.fragment.LoginSelectFragmentInjector;
import com.synotor.bluemango.ui.login.fragment.auth.AuthPhoneFragmentInjector;
import com.synotor.bluemango.ui.login.fragment.codeCheck.CodeCheckFragmentInjector;
import com.synotor.bluemango.ui.login.fragment.phoneLogin.PhoneLoginFragmentInjector;
import dagger.Subcomponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Fragment 層級的元件，實作各 Fragment 的注入介面。
 * */
public abstract class LoginFragmentBase implements LoginSelectFragmentInjector
        , AuthPhoneFragmentInjector
        , CodeCheckFragmentInjector
        , PhoneLoginFragmentInjector
        , injection.MeFragmentInjector
        , FragmentComponent
        , DefaultViewModelFactories.FragmentEntryPoint
        , ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint
        , GeneratedComponent {

    /**
     * Declares nothing beyond FragmentComponentBuilder. A new login Fragment is injected by adding its injector
     * interface to this class's implements list.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {}
}
