package com.synotor.bluemango.ui.main;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.synotor.bluemango.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.i_2;

import r8.c_2;
import r8.d_2;

/**
 * Base for MainActivity that injects it once a context is available and releases its retained
 * manager when the activity is destroyed.
 */
public abstract class Hilt_MainActivity extends BaseActivity implements d_2 {
    // volatile for double-checked lock
    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;

    // lock for double-checked initialization of the component manager
    private final Object componentManagerLock = new Object();

    // Whether injection has already run
    private boolean injected = false;

    // Set in onCreate and released in onDestroy
    private i_2 retainedComponentManager;

    /**
     * The listener has to be registered before the context becomes available, hence the
     * constructor.
     */
    Hilt_MainActivity() {
        super();
        registerContextListener();
    }

    private void injectOnCreate() {
        // Only when the application implements c_2; otherwise retainedComponentManager stays null.
        if (getApplication() instanceof c_2) {
            retainedComponentManager = componentManager().b();
            // Creation extras are handed over only when b() reports true.
            if (retainedComponentManager.b()) {
                retainedComponentManager.c(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectOnCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the c_2 check failed in onCreate, so there is nothing to release.
        if (retainedComponentManager != null) {
            retainedComponentManager.a();
        }
    }

    protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.a_2(this);
    }

    /**
     * Returns the component manager that manages the dependency graph.
     */

    public final dagger.hilt.android.internal.managers.a_2 componentManager() {
        // The component manager must be volatile and guarded with the double-checked locking pattern
        // so that all threads share a common manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }

        return componentManager;
    }

    /**
     * Method used to inject the Activity if needed.
     */

    protected void injectIfNeeded() {
        // Flipped before injecting, so later listener calls do nothing.
        if (!injected) {
            injected = true;
            ((MainActivityInjector) I()).injectMainActivity((MainActivity)r8.i_2.a(this));
        }
    }

    @Override
    public final Object I() {
        return componentManager().I();
    }

    private void registerContextListener() {
        // Injection runs from this callback, not from onCreate.
        addOnContextAvailableListener(new OnContextAvailableListener() {

            @Override
            public void onContextAvailable(Context context) {
                injectIfNeeded();
            }

        });

    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

}
