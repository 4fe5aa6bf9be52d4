package com.synotor.bluemango.ui.main;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.synotor.bluemango.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for MainActivity that injects it once a context is available and releases its retained
 * manager when the activity is destroyed.
 */
public abstract class Hilt_MainActivity extends BaseActivity implements GeneratedComponentManagerHolder {
    // volatile for double-checked lock
    private volatile ActivityComponentManager componentManager;

    // lock for double-checked initialization of the component manager
    private final Object componentManagerLock = new Object();

    // Whether injection has already run
    private boolean injected = false;

    // Set in onCreate and released in onDestroy
    private SavedStateHandleHolder retainedComponentManager;

    /**
     * The listener has to be registered before the context becomes available, hence the
     * constructor.
     */
    Hilt_MainActivity() {
        super();
        registerContextListener();
    }

    private void injectOnCreate() {
        // Only when the application implements GeneratedComponentManager; otherwise retainedComponentManager stays null.
        if (getApplication() instanceof GeneratedComponentManager) {
            retainedComponentManager = componentManager().getSavedStateHandleHolder();
            // Creation extras are handed over only when isInvalid() reports true.
            if (retainedComponentManager.isInvalid()) {
                retainedComponentManager.setExtras(getDefaultViewModelCreationExtras());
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
        // Null when the GeneratedComponentManager check failed in onCreate, so there is nothing to release.
        if (retainedComponentManager != null) {
            retainedComponentManager.clear();
        }
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    /**
     * Returns the component manager that manages the dependency graph.
     */

    public final ActivityComponentManager componentManager() {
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
            ((MainActivityInjector) generatedComponent()).injectMainActivity((MainActivity)UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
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
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

}
