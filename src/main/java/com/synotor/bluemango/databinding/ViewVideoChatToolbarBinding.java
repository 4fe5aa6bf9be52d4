/*
 * Binds a toolbar's three image controls and title text to final fields on a ConstraintLayout
 * root. Only bind is provided, so callers pass a view they have already inflated. Each child is
 * required, and bind throws naming the first missing one.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class ViewVideoChatToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three image fields are filled from ivExitFullScreen, ivMore and ivSwitchCamera in that
   * order.
   */
  @NonNull
  public final ImageView exitFullScreenButton;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final ImageView switchCameraButton;

  @NonNull
  public final TextView tvTitle;

  private ViewVideoChatToolbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivExitFullScreen, @NonNull ImageView ivMore,
      @NonNull ImageView ivSwitchCamera, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.exitFullScreenButton = ivExitFullScreen;
    this.moreButton = ivMore;
    this.switchCameraButton = ivSwitchCamera;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoChatToolbarBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so the error after the block names the child that failed.
    missingId: {
      id = R.id.ivExitFullScreen;
      ImageView ivExitFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (ivExitFullScreen == null) {
        break missingId;
      }

      id = R.id.ivMore;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.ivSwitchCamera;
      ImageView ivSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchCamera == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All four children are found before the root is cast; a root of another type throws
      // ClassCastException here.
      return new ViewVideoChatToolbarBinding((ConstraintLayout) rootView, ivExitFullScreen, ivMore,
          ivSwitchCamera, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
