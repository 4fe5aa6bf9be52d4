package com.synotor.bluemango;

import dagger.Subcomponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;

/**
 * Declares no members; everything comes from the extended ServiceComponentBuilder.
 */
@Subcomponent.Builder
interface ServiceEntryPoint extends ServiceComponentBuilder {}
