/*
 * Wraps a ConstraintLayout given to the public constructor and returns it from getRoot, without
 * looking up or checking any child views.
 */
package com.synotor.bluemango.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class WindowLiveRoomMemberBinding implements ViewBinding {
  private ConstraintLayout rootView;

  public WindowLiveRoomMemberBinding(ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
