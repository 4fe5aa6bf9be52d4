/*
 * Base class that wires MeFragment into Hilt. On either onAttach overload it wraps the host
 * context in a component-aware ContextWrapper and then calls inject, which runs member injection
 * through MeFragmentInjector once per instance. The FragmentComponentManager behind
 * generatedComponent is built lazily under componentLock. getContext, the layout inflater and the
 * default ViewModel factory all go through that same component, so views and view models see the
 * fragment's bindings.
 */
package com.synotor.bluemango.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.synotor.bluemango.ui.base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import injection.MeFragmentInjector;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_MeFragment extends BaseFragment implements GeneratedComponentManagerHolder {
  /**
   * Built on the first attach and handed out by getContext in place of the raw host context.
   */
  private ContextWrapper componentContext;

  /**
   * When true, getContext keeps returning the wrapper even after super.getContext() has gone null.
   */
  private boolean hasBaseContext;

  /**
   * Volatile so the double-checked read in componentManager sees a fully built manager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final FragmentComponentManager componentManager() {
    // Double-checked locking: only the first caller builds the manager, and later calls skip the
    // lock.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  private void initializeContextWrapper() {
    // Only the first call builds the wrapper. Later attaches reuse it, which is why the Activity
    // overload of onAttach checks that the activity matches.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Before any attach, both values are unset, so this returns null rather than building a
    // wrapper around a null context.
    if (super.getContext() == null && !hasBaseContext) {
      return null;
    }
    initializeContextWrapper();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    initializeContextWrapper();
    // The wrapper must exist before injection, so the order of these two calls matters.
    inject();
  }

  protected void inject() {
    // The flag stops a second injection when both onAttach overloads run for one attach.
    if (!injected) {
      injected = true;
      ((MeFragmentInjector) generatedComponent()).injectMeFragment((MeFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The inflater is cloned over a wrapped context, so views inflated through it get the
    // component-aware context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapperProvidedActivity = componentContext;
    // If the fragment is attached again to a different activity, this fails, because the kept
    // wrapper still points at the first one.
    Preconditions.checkState(wrapperProvidedActivity == null || FragmentComponentManager.findActivity(wrapperProvidedActivity) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeContextWrapper();
    inject();
  }
}
