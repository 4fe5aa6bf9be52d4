/*
 * Binds a profile header made of seven child views plus an included teacher-tag layout, all under
 * a ConstraintLayout root. bind resolves each id in sequence. For the include, it finds the
 * included root and passes it to LayoutMeHeaderTeacherTagBinding.bind, then stores that nested
 * binding rather than a raw view. A missing id at either level aborts with a NullPointerException
 * before any instance exists, so every field of a constructed binding is non-null.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.synotor.bluemango.android.R;

/** The generated view binding for {@code layout_me_header_normal.xml}. */
public final class LayoutMeHeaderNormalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flDisplayName;

  /**
   * Nested binding, so the included views are reached through it, for example
   * includeTeacherTag.tvTeacherActive.
   */
  @NonNull
  public final LayoutMeHeaderTeacherTagBinding includeTeacherTag;

  @NonNull
  public final ImageView ivEnterUserInfo;

  @NonNull
  public final RoundedImageView ivMeAvatar;

  @NonNull
  public final TextView tvDisplayName;

  @NonNull
  public final TextView tvMePosition;

  /**
   * Typed as ImageView, so only image APIs apply to it.
   */
  @NonNull
  public final ImageView tvVipTag;

  /**
   * The same object as rootView, exposed as a public field; getRoot returns this same object.
   */
  @NonNull
  public final ConstraintLayout container;

  private LayoutMeHeaderNormalBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flDisplayName,
      @NonNull LayoutMeHeaderTeacherTagBinding includeTeacherTag,
      @NonNull ImageView ivEnterUserInfo, @NonNull RoundedImageView ivMeAvatar,
      @NonNull TextView tvDisplayName, @NonNull TextView tvMePosition, @NonNull ImageView tvVipTag,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.flDisplayName = flDisplayName;
    this.includeTeacherTag = includeTeacherTag;
    this.ivEnterUserInfo = ivEnterUserInfo;
    this.ivMeAvatar = ivMeAvatar;
    this.tvDisplayName = tvDisplayName;
    this.tvMePosition = tvMePosition;
    this.tvVipTag = tvVipTag;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMeHeaderNormalBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fl_display_name;
      FrameLayout flDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (flDisplayName == null) {
        break missingId;
      }

      id = R.id.include_teacher_tag;
      // Looked up as a plain View because it is only handed to the nested bind, which casts it to
      // ConstraintLayout.
      View includeTeacherTag = ViewBindings.findChildViewById(rootView, id);
      if (includeTeacherTag == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups. If the included layout lacks
      // tv_teacher_active or tv_teacher_assistant, its own NullPointerException naming that id
      // propagates out of this method, and the later views are never checked.
      LayoutMeHeaderTeacherTagBinding binding_includeTeacherTag = LayoutMeHeaderTeacherTagBinding.bind(includeTeacherTag);

      id = R.id.iv_enter_user_info;
      ImageView ivEnterUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivEnterUserInfo == null) {
        break missingId;
      }

      id = R.id.iv_me_avatar;
      RoundedImageView ivMeAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivMeAvatar == null) {
        break missingId;
      }

      id = R.id.tv_display_name;
      TextView tvDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplayName == null) {
        break missingId;
      }

      id = R.id.tv_me_position;
      TextView tvMePosition = ViewBindings.findChildViewById(rootView, id);
      if (tvMePosition == null) {
        break missingId;
      }

      id = R.id.tv_vip_tag;
      ImageView tvVipTag = ViewBindings.findChildViewById(rootView, id);
      if (tvVipTag == null) {
        break missingId;
      }

      // The root is passed twice so the constructor fills both rootView and container with the
      // same reference.
      ConstraintLayout container = (ConstraintLayout) rootView;
      return new LayoutMeHeaderNormalBinding((ConstraintLayout) rootView, flDisplayName,
          binding_includeTeacherTag, ivEnterUserInfo, ivMeAvatar, tvDisplayName, tvMePosition,
          tvVipTag, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
