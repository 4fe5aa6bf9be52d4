package com.synotor.bluemango;

import com.synotor.bluemango.ui.debug.DebugActivityComponent;
import com.synotor.bluemango.ui.liveroom.LiveRoomActivityComponent;
import com.synotor.bluemango.ui.login.LoginMasterActivityComponent;
import com.synotor.bluemango.ui.main.MainActivityInjector;
import com.synotor.bluemango.ui.setting.control.ParentControlActivityInjector;
import com.synotor.bluemango.ui.setting.languages.LanguagesActivityInjector;
import com.synotor.bluemango.ui.setting.liveroom.LiveRoomSettingActivityInjector;
import com.synotor.bluemango.ui.splash.BaseSplashActivityInjector;

// Activity 層級的元件，實作各 Activity 的注入介面
public abstract class BaseActivityComponent implements DebugActivityComponent
        , LiveRoomActivityComponent
        , LoginMasterActivityComponent
        , MainActivityInjector
        , ParentControlActivityInjector
        , LanguagesActivityInjector
        , LiveRoomSettingActivityInjector
        , BaseSplashActivityInjector
        , f8.a_2
        , dagger.hilt.android.internal.lifecycle.a_2.a_3
        , dagger.hilt.android.internal.lifecycle.f_2
        , dagger.hilt.android.internal.managers.f_2.a_2
        , dagger.hilt.android.internal.managers.k_2
        , r8.b_2 {

    /**
     * Holds no members of its own, only what i8.a_2 declares. Every member of this abstract
     * component comes from the implements list above, so a new Activity injector is added there.
     */
    @dagger.k_2.a_2
    interface ActivityEntryPoint extends i8.a_2 {}
}
