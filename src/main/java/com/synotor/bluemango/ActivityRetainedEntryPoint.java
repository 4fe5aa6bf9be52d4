package com.synotor.bluemango;

import dagger.Subcomponent;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;

/**
 * Declares no members; everything comes from the extended ViewWithFragmentComponentBuilder.
 */
@Subcomponent.Builder
interface ActivityRetainedEntryPoint extends ViewWithFragmentComponentBuilder {}
