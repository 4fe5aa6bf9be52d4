/*
 * Holds only the root ConstraintLayout given to its public constructor and returns it from
 * getRoot, with no child lookups or null checks.
 */
package com.synotor.bluemango.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityDebugBottomNavigationBinding implements ViewBinding {
  private ConstraintLayout rootView;

  public ActivityDebugBottomNavigationBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
