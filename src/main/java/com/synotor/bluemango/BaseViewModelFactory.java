package com.synotor.bluemango;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

import dagger.Subcomponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.internal.GeneratedComponent;

// ViewModel 層級的元件
public abstract class BaseViewModelFactory implements ViewModelComponent
        , HiltViewModelFactory.ViewModelFactoriesEntryPoint
        , GeneratedComponent {

    /**
     * Declares no members; everything comes from the extended ViewModelComponentBuilder.
     */
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {}
}
