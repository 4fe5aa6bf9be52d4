/*
 * Wraps a FrameLayout supplied to the public constructor and returns it from getRoot; it exposes
 * no child views and offers no inflate or bind.
 */
package com.synotor.bluemango.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogGalleryDetailBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  public DialogGalleryDetailBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
