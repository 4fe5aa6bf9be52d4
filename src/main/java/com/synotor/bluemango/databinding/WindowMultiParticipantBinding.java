/*
 * Wraps a RelativeLayout given to the public constructor and returns it from getRoot, without
 * looking up or checking any child views.
 */
package com.synotor.bluemango.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class WindowMultiParticipantBinding implements ViewBinding {
  private RelativeLayout rootView;

  public WindowMultiParticipantBinding(RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
