/*
 * Binds a FrameLayout-rooted login screen. bind looks up a fragment container and a close
 * ImageButton under the root, and exposes the root itself twice. A missing child stops binding
 * with a NullPointerException naming it.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class ActivityLoginMasterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the same object as the private root, because bind fills both from the one rootView.
   */
  @NonNull
  public final FrameLayout baseFrame;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageButton guestClose;

  private ActivityLoginMasterBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout baseFrame, @NonNull FrameLayout fragmentContainer,
      @NonNull ImageButton guestClose) {
    this.rootView = rootView;
    this.baseFrame = baseFrame;
    this.fragmentContainer = fragmentContainer;
    this.guestClose = guestClose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginMasterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken from the root by cast, not by lookup, because findChildViewById searches below the
      // root. It runs before any lookup, so a non-FrameLayout root fails here with
      // ClassCastException.
      FrameLayout baseFrame = (FrameLayout) rootView;

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.guest_close;
      ImageButton guestClose = ViewBindings.findChildViewById(rootView, id);
      if (guestClose == null) {
        break missingId;
      }

      return new ActivityLoginMasterBinding((FrameLayout) rootView, baseFrame, fragmentContainer,
          guestClose);
    }
    // Reached only after a break. The message names whichever of fragment_container or guest_close
    // was tried last.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
