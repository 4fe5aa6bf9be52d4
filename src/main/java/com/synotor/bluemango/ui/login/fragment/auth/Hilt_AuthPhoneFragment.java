package com.synotor.bluemango.ui.login.fragment.auth;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.synotor.bluemango.ui.login.fragment.BaseLoginFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for AuthPhoneFragment that gives it a component-wrapped context and injects its members on
 * the first attach.
 */
public abstract class Hilt_AuthPhoneFragment extends BaseLoginFragment implements GeneratedComponentManagerHolder {
    private ContextWrapper componentContext;

    // volatile for double-checked lock
    private volatile FragmentComponentManager componentManager;

    // lock for double-checked initialization of the component manager
    private final Object componentManagerLock = new Object();

    /**
     * Set before the injector call, so both onAttach overloads together still inject only once per
     * instance.
     */
    private boolean injected = false;

    private boolean disableGetContextFix;

    /**
     * Guarded by the null check, so the wrapper and disableGetContextFix come from the first
     * attach and are never refreshed on reattach.
     */
    private void initComponentManager() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Returns the component manager that manages the dependency graph.
     */

    public final FragmentComponentManager componentManager() {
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
     * Method used to inject the Fragment if needed.
     */

    protected void injectIfNeeded() {
        if (!injected) {
            injected = true;
            ((AuthPhoneFragmentInjector) generatedComponent()).injectAuthPhoneFragment((AuthPhoneFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    // Once detached, returns null unless the getContext fix is disabled
    @Override
    public Context getContext() {
        // After detach super.getContext() is null; the cached wrapper is returned then only if the
        // flag disables this check.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }

        initComponentManager();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    // Make sure onAttach is done with injection
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initComponentManager();
        injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Cloning makes inflated views see the context from FragmentComponentManager.c rather than the host's.
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clone the inflater into a context wrapped for this fragment
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final ContextWrapper wrapper = componentContext;
        // A second attach to a different activity fails here, since componentContext still refers
        // to the first one.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! " + "Hilt Fragments should not be retained.");
        initComponentManager();
        injectIfNeeded();
    }
}
