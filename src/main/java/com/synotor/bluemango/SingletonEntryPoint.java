package com.synotor.bluemango;

import dagger.Subcomponent;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;

/**
 * Declares no members; everything comes from the extended ViewComponentBuilder.
 */
@Subcomponent.Builder
interface SingletonEntryPoint extends ViewComponentBuilder {}
