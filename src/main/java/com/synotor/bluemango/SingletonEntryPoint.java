package com.synotor.bluemango;

/**
 * Declares no members; everything comes from the extended i8.e.
 */
@dagger.k_2.a_2
interface SingletonEntryPoint extends i8.e {}
