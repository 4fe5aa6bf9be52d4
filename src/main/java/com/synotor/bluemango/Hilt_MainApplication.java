/*
 * Gives the application its app-wide dependency component and injects the application once at
 * startup. The component manager's supplier builds DaggerAppComponent with the application as
 * context, and generatedComponent returns the component it holds.
 */
package com.synotor.bluemango;

import com.synotor.bluemango.ui.BaseApplication;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MainApplication extends BaseApplication implements GeneratedComponentManager {
    private final ApplicationComponentManager componentManager =
        new ApplicationComponentManager(new ComponentSupplier() {
          @Override public Object get() {
            return DaggerAppComponent.builder()
                .applicationContextModule(new ApplicationContextModule(Hilt_MainApplication.this))
                .build();
          }
        });
    public final ApplicationComponentManager getComponentManager() {
      return componentManager;
    }

    private boolean injected = false;
    /**
     * The flag turns repeat calls into no-ops, and it is set before injecting, so a nested call
     * during injection also returns early.
     */
    protected void inject() {
    if (!injected)
      {
        injected = true;
      ((MainApplicationInjector) generatedComponent()).injectMainApplication((MainApplication) UnsafeCasts.<MainApplication>unsafeCast(this));
      }
    }

    @Override
    public final Object generatedComponent(){
      return getComponentManager().generatedComponent();
    }

    @Override
    public void onCreate(){
        // Injecting first means injected fields are already set when the base class's onCreate
        // runs.
        inject();
        super.onCreate();
    }
}
