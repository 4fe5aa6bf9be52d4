/*
 * Wraps the ConstraintLayout passed to the public constructor and returns it from getRoot; no
 * child views are looked up.
 */
package com.synotor.bluemango.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityAttachmentPdfPreviewBinding implements ViewBinding {
  private ConstraintLayout rootView;

  public ActivityAttachmentPdfPreviewBinding(ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
