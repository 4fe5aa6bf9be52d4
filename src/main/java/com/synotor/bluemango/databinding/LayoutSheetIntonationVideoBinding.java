/*
 * Wraps an existing FrameLayout without looking up any children. There is no bind or inflate
 * method; the public constructor takes the root directly, and getRoot returns it unchanged.
 */
package com.synotor.bluemango.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** The generated view binding for {@code layout_sheet_intonation_video.xml}. */
public final class LayoutSheetIntonationVideoBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  public LayoutSheetIntonationVideoBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
