/*
 * Wraps an already built ConstraintLayout as a ViewBinding that exposes only the root; with no
 * inflate or bind, callers create it directly through the public constructor.
 */
package com.synotor.bluemango.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogSettingWechatBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  public DialogSettingWechatBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
