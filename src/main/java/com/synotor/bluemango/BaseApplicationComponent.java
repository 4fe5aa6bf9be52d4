package com.synotor.bluemango;

import app.web.controller.WebViewController;

import app.di.AppEntryPoint;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

// Application 層級的元件
public abstract class BaseApplicationComponent implements MainApplicationInjector
        , AppEntryPoint
        , WebViewController.CacheManagerEntryPoint
        , FragmentGetContextFix.FragmentGetContextFixEntryPoint
        , HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
        , ServiceComponentManager.ServiceComponentBuilderEntryPoint
        , SingletonComponent
        , GeneratedComponent {}
