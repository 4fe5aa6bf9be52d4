/*
 * Binds a layout holding a TextureView and a covering view to final fields on a ConstraintLayout
 * root. inflate creates the layout and passes its root to bind, which requires both children and
 * throws naming the first one missing.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.synotor.bluemango.android.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewTextureViewWrapperBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextureView textureView;

  @NonNull
  public final View textureViewCover;

  private ViewTextureViewWrapperBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextureView textureView, @NonNull View textureViewCover) {
    this.rootView = rootView;
    this.textureView = textureView;
    this.textureViewCover = textureViewCover;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTextureViewWrapperBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_texture_view_wrapper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTextureViewWrapperBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it identifies the missing child.
    missingId: {
      id = R.id.texture_view;
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.view_texture_view_cover;
      View textureViewCover = ViewBindings.findChildViewById(rootView, id);
      if (textureViewCover == null) {
        break missingId;
      }

      // The root cast happens only after both children are found; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new ViewTextureViewWrapperBinding((ConstraintLayout) rootView, textureView,
          textureViewCover);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
