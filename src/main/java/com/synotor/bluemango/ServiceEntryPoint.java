package com.synotor.bluemango;

/**
 * Declares no members; everything comes from the extended i8.d_2.
 */
@dagger.k_2.a_2
interface ServiceEntryPoint extends i8.d_2 {}
