/*
 * Base activity that ties LoginMasterActivity to Hilt. The constructor adds a context-available
 * listener that calls inject(), which acts only the first time. inject() fetches the generated
 * component from a lazily built ActivityComponentManager and injects through
 * LoginMasterActivityComponent. After super.onCreate, injectIfNeeded hands the default view-model
 * creation extras to the manager's saved-state holder, and onDestroy clears that holder.
 * Injection, generatedComponent() and the holder lookup share the same manager, and the view-model
 * factory is Hilt's activity factory wrapping the superclass default.
 */
package com.synotor.bluemango.ui.login;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.synotor.bluemango.ui.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

// Generada por Hilt.
public abstract class Hilt_LoginMasterActivity extends BaseActivity
        implements GeneratedComponentManagerHolder {

    /**
     * Created on first use by componentManager(); volatile so a reader outside the lock sees
     * either null or a completely built manager.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();

    /**
     * Assigned only in injectIfNeeded; remains null when the application is not a GeneratedComponentManager.
     */
    private SavedStateHandleHolder lifecycleComponentManager;
    /**
     * Set to true before injecting, so any later inject() call returns without doing anything.
     */
    private boolean injected = false;

    /**
     * The listener is attached at construction so it exists before the context becomes available,
     * and inject() cannot be skipped.
     */
    Hilt_LoginMasterActivity() {
        registerContextListener();
    }

    private void injectIfNeeded() {
        // The holder is fetched only for a GeneratedComponentManager application; extras are set only while it is
        // invalid.
        if (getApplication() instanceof GeneratedComponentManager
                && (lifecycleComponentManager = componentManager().getSavedStateHandleHolder()).isInvalid()) {
            lifecycleComponentManager.setExtras(getDefaultViewModelCreationExtras());
        }
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_LoginMasterActivity.this.inject();
            }
        });
    }

    /**
     * Double-checked locking: no lock is taken once the manager exists, and the check inside the
     * lock keeps two first callers from each building one.
     */
    public final ActivityComponentManager componentManager() {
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
     * Called only from componentManager() while the field is null; an override's result becomes
     * the manager every later call uses.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    /**
     * A generated component that does not implement LoginMasterActivityComponent makes the cast
     * throw ClassCastException; the flag is already true then, so no retry happens.
     */
    protected void inject() {
        if (!injected) {
            injected = true;
            ((LoginMasterActivityComponent) generatedComponent()).injectLoginMasterActivity((LoginMasterActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass's default factory becomes the delegate wrapped by Hilt's activity
        // factory.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the base activity has completed its own creation before
        // the holder is fetched.
        injectIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy, once the activity's own teardown has finished.
        if (lifecycleComponentManager != null) {
            lifecycleComponentManager.clear();
        }
    }
}
