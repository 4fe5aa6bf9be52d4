/*
 * Keeps the ConstraintLayout given to its public constructor as the root returned by getRoot, with
 * no child-view fields and no inflate or bind factory.
 */
package com.synotor.bluemango.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogGallerySelectDetailBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  public DialogGallerySelectDetailBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
