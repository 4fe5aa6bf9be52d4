/*
 * Wraps a ConstraintLayout the caller has already built as a ViewBinding exposing only the root;
 * lacking inflate or bind, it is created directly through the public constructor.
 */
package com.synotor.bluemango.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogStopAllBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  public DialogStopAllBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
