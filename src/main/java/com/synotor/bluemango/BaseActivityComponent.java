package com.synotor.bluemango;

import com.synotor.bluemango.ui.debug.DebugActivityComponent;
import com.synotor.bluemango.ui.liveroom.LiveRoomActivityComponent;
import com.synotor.bluemango.ui.login.LoginMasterActivityComponent;
import com.synotor.bluemango.ui.main.MainActivityInjector;
import com.synotor.bluemango.ui.setting.control.ParentControlActivityInjector;
import com.synotor.bluemango.ui.setting.languages.LanguagesActivityInjector;
import com.synotor.bluemango.ui.setting.liveroom.LiveRoomSettingActivityInjector;
import com.synotor.bluemango.ui.splash.BaseSplashActivityInjector;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

// Activity 層級的元件，實作各 Activity 的注入介面
public abstract class BaseActivityComponent implements DebugActivityComponent
        , LiveRoomActivityComponent
        , LoginMasterActivityComponent
        , MainActivityInjector
        , ParentControlActivityInjector
        , LanguagesActivityInjector
        , LiveRoomSettingActivityInjector
        , BaseSplashActivityInjector
        , ActivityComponent
        , DefaultViewModelFactories.ActivityEntryPoint
        , HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
        , FragmentComponentManager.FragmentComponentBuilderEntryPoint
        , ViewComponentManager.ViewComponentBuilderEntryPoint
        , GeneratedComponent {

    /**
     * Holds no members of its own, only what ActivityComponentBuilder declares. Every member of this abstract
     * component comes from the implements list above, so a new Activity injector is added there.
     */
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {}
}
