package com.synotor.bluemango;

/**
 * Declares no members; everything comes from the extended i8.g_2.
 */
@dagger.k_2.a_2
interface ActivityRetainedEntryPoint extends i8.g_2 {}
