/*
 * Binds a call-invite window's texture wrapper, gradient image and hang-up text to final fields on
 * a ConstraintLayout root. inflate creates the layout under an optional parent and passes its root
 * to bind. bind requires all three children and throws naming the first missing one.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.view.live.TextureViewWrapper;

public final class WindowLiveRoomInviteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the child with ID invite_call_texture_view_wrapper.
   */
  @NonNull
  public final TextureViewWrapper textureViewWrapper;

  /**
   * Holds the child with ID ivGradientBg; hangupText holds tvHangup.
   */
  @NonNull
  public final ImageView ivGradient;

  @NonNull
  public final TextView hangupText;

  private WindowLiveRoomInviteBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextureViewWrapper inviteCallTextureViewWrapper, @NonNull ImageView ivGradient,
      @NonNull TextView tvHangup) {
    this.rootView = rootView;
    this.textureViewWrapper = inviteCallTextureViewWrapper;
    this.ivGradient = ivGradient;
    this.hangupText = tvHangup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WindowLiveRoomInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; attaching is decided by the flag below.
    View root = inflater.inflate(R.layout.window_live_room_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WindowLiveRoomInviteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so the error after the block names the missing child.
      id = R.id.invite_call_texture_view_wrapper;
      TextureViewWrapper inviteCallTextureViewWrapper = ViewBindings.findChildViewById(rootView, id);
      if (inviteCallTextureViewWrapper == null) {
        break missingId;
      }

      id = R.id.ivGradientBg;
      ImageView ivGradient = ViewBindings.findChildViewById(rootView, id);
      if (ivGradient == null) {
        break missingId;
      }

      id = R.id.tvHangup;
      TextView tvHangup = ViewBindings.findChildViewById(rootView, id);
      if (tvHangup == null) {
        break missingId;
      }

      // The root cast follows all three lookups and throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new WindowLiveRoomInviteBinding((ConstraintLayout) rootView,
          inviteCallTextureViewWrapper, ivGradient, tvHangup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
