package com.synotor.bluemango.ui.login.fragment.phoneLogin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.Preconditions;

/**
 * Base for PhoneLoginFragment that gives it a component-wrapped context and injects its members on
 * the first attach.
 */
public abstract class Hilt_PhoneLoginFragment extends AbstractLoginFragment implements GeneratedComponentManagerHolder {
    private ContextWrapper componentContext;

    // volatile for double-checked lock
    private volatile FragmentComponentManager componentManager;

    // lock for double-checked initialization of the component manager
    private final Object componentManagerLock = new Object();

    /**
     * Set before injecting, so calling both onAttach overloads still injects only once.
     */
    private boolean injected = false;

    private boolean disableGetContextFix;

    /**
     * Only the first attach builds the wrapper and reads the flag; componentContext is never
     * cleared afterwards.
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
            ((PhoneLoginFragmentInjector) generatedComponent()).injectPhoneLoginFragment((PhoneLoginFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    // Once detached, returns null unless the getContext fix is disabled
    @Override
    public Context getContext() {
        // With no host context, null is returned unless the flag read on first attach disables
        // this check.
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
        // Inflated views get the context from FragmentComponentManager.c rather than the host's.
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clone the inflater into a context wrapped for this fragment
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final ContextWrapper wrapper = componentContext;
        // Fails if the fragment is attached again to an activity other than the one its wrapper
        // was built from.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! " + "Hilt Fragments should not be retained.");
        initComponentManager();
        injectIfNeeded();
    }
}
