/*
 * View binding for the window_single_texture layout. inflate builds the layout, and bind looks up
 * its three required children by id and hands them to the private constructor, so callers reach
 * them as typed fields. bind casts the root to ConstraintLayout, so the layout's root element must
 * be one.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.view.live.TextureViewWrapper;

/**
 * Binding for window_single_texture: the small draggable video window with its user name.
 */
public final class WindowSingleTextureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View container;

  @NonNull
  public final TextureViewWrapper smallTextureWrapper;

  @NonNull
  public final TextView tvUsername;

  private WindowSingleTextureBinding(@NonNull ConstraintLayout rootView, @NonNull View container,
      @NonNull TextureViewWrapper smallTextureWrapper, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.container = container;
    this.smallTextureWrapper = smallTextureWrapper;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WindowSingleTextureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WindowSingleTextureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false and added by hand below, so root is always the layout's
    // own root and never the parent, which the cast in bind relies on. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.window_single_texture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WindowSingleTextureBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break on the first missing child leaves id
    // naming that child. For example, with small_texture_wrapper absent, the exception below names
    // that id.
    missingId: {
      id = R.id.container;
      View container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.small_texture_wrapper;
      TextureViewWrapper smallTextureWrapper = ViewBindings.findChildViewById(rootView, id);
      if (smallTextureWrapper == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Reached only when all three children were found. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new WindowSingleTextureBinding((ConstraintLayout) rootView, container,
          smallTextureWrapper, tvUsername);
    }
    // getResourceName gives the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
