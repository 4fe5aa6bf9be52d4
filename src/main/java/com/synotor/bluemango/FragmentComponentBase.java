package com.synotor.bluemango;

/**
 * Abstract and empty: every member comes from the implemented interfaces.
 */
public abstract class FragmentComponentBase implements f8.b_2
        , dagger.hilt.android.internal.managers.a_2.a_3
        , dagger.hilt.android.internal.managers.h
        , r8.b_2 {

    /**
     * Declares nothing beyond what i8.b_2 already declares.
     */
    @dagger.k_2.a_2
    interface FragmentEntryPoint extends i8.b_2 {}

}
