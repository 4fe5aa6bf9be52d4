package com.synotor.bluemango;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

// ViewModel 層級的元件
public abstract class BaseViewModelFactory implements f8.f_2
        , HiltViewModelFactory.d_2
        , r8.b_2 {

    /**
     * Declares no members; everything comes from the extended i8.f_2.
     */
    @dagger.k_2.a_2
    interface ViewModelEntryPoint extends i8.f_2 {}
}
