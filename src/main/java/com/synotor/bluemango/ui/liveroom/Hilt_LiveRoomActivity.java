/*
 * Base activity that hooks LiveRoomActivity into Hilt. A listener registered in the constructor
 * runs inject() when the context becomes available, and inject() acts only once. It takes the
 * generated component from a lazily built ActivityComponentManager and injects through
 * LiveRoomActivityComponent. After super.onCreate, injectIfNeeded passes the default view-model
 * creation extras to the manager's saved-state holder, and onDestroy clears it. One manager
 * instance serves injection, generatedComponent() and the holder lookup, and view models come from
 * Hilt's activity factory wrapping the superclass default.
 */
package com.synotor.bluemango.ui.liveroom;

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
public abstract class Hilt_LiveRoomActivity extends com.synotor.bluemango.ui.base.BaseActivity
        implements GeneratedComponentManagerHolder {

    /**
     * Built lazily by componentManager(); volatile so the unlocked null check never sees a partly
     * constructed manager.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();

    /**
     * Assigned only in injectIfNeeded; stays null when the application is not a GeneratedComponentManager.
     */
    private SavedStateHandleHolder lifecycleComponentManager;
    /**
     * Flipped to true before injection, making later inject() calls no-ops.
     */
    private boolean injected = false;

    /**
     * Registering during construction puts the listener in place before the context becomes
     * available, so the injection trigger is not missed.
     */
    Hilt_LiveRoomActivity() {
        registerContextListener();
    }

    private void injectIfNeeded() {
        // The holder is read only for a GeneratedComponentManager application; extras are set only while it is invalid.
        if (getApplication() instanceof GeneratedComponentManager
                && (lifecycleComponentManager = componentManager().getSavedStateHandleHolder()).isInvalid()) {
            lifecycleComponentManager.setExtras(getDefaultViewModelCreationExtras());
        }
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_LiveRoomActivity.this.inject();
            }
        });
    }

    /**
     * The first check avoids locking after creation; the repeated check under componentManagerLock
     * keeps concurrent first calls from building two managers.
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
     * Called only by componentManager() while no manager exists; whatever an override returns
     * becomes the single shared manager.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    /**
     * The cast to LiveRoomActivityComponent throws ClassCastException if the generated component
     * does not implement it, and because the flag is already set no retry follows.
     */
    protected void inject() {
        if (!injected) {
            injected = true;
            ((LiveRoomActivityComponent) generatedComponent())
                    .injectLiveRoomActivity((LiveRoomActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's activity factory takes the superclass's default factory as its delegate.
        return DefaultViewModelFactories.getActivityFactory(this,
                super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder is fetched only after super.onCreate returns, once the base activity's own
        // creation is complete.
        injectIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy, once the activity's own teardown has run.
        if (lifecycleComponentManager != null) {
            lifecycleComponentManager.clear();
        }
    }
}
