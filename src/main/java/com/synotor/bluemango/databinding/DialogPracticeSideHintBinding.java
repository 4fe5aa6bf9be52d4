/*
 * Wraps an already built FrameLayout as a ViewBinding with no child references; callers construct
 * it directly, since it has no inflate or bind.
 */
package com.synotor.bluemango.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogPracticeSideHintBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  public DialogPracticeSideHintBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
