/*
 * Binds the video layout, a FrameLayout holding a close button, a media3 PlayerView and a top bar.
 * inflate builds the layout from R.layout.activity_video and hands the result to bind. bind finds
 * the three required children by id and throws, naming the first one that is missing.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

/**
 * @noinspection ALL
 */
public final class ActivityVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final LinearLayout topLayout;

  private ActivityVideoBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose,
      @NonNull PlayerView playerView, @NonNull LinearLayout videoLayoutTop) {
    this.rootView = rootView;
    this.closeButton = btnClose;
    this.playerView = playerView;
    this.topLayout = videoLayoutTop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and never attaches, so the returned root is left detached from any view
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so a given parent only supplies layout params. Attaching
    // is done explicitly below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.video_layout_top;
      LinearLayout videoLayoutTop = ViewBindings.findChildViewById(rootView, id);
      if (videoLayoutTop == null) {
        break missingId;
      }

      // Reached only after all three lookups succeeded. The root must be a FrameLayout or this
      // cast throws.
      return new ActivityVideoBinding((FrameLayout) rootView, btnClose, playerView, videoLayoutTop);
    }
    // The id left from the failed lookup is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
