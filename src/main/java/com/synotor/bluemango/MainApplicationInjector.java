/*
 * Hilt entry-point interface, installed in SingletonComponent, declaring a single method that
 * injects dependencies into a MainApplication instance.
 */
package com.synotor.bluemango;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;
import dagger.hilt.components.SingletonComponent;

@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = MainApplication.class)
@GeneratedEntryPoint
public abstract interface MainApplicationInjector
{
    public abstract void injectMainApplication(MainApplication mainApplication);
}
