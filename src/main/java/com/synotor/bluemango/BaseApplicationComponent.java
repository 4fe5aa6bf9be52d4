package com.synotor.bluemango;

import app.web.controller.p0_2;

import app.di.AppEntryPoint;

// Application 層級的元件
public abstract class BaseApplicationComponent implements ApplicationInjector
        , AppEntryPoint
        , p0_2.c_2
        , g8.a_2.b_2
        , dagger.hilt.android.internal.managers.g_2
        , dagger.hilt.android.internal.managers.j_2
        , q8.a_2
        , r8.b_2 {}
