package com.synotor.bluemango;

@dagger.hilt.e
@p8.a_2
@r8.e
public abstract interface MainApplicationInjector
{
    /**
     * Receives the application; the DaggerAppComponent implementation leaves it unchanged.
     */
    public abstract void injectMainApplication(MainApplication mainApplication);
}
