/*
 * Binds the bottom share layout, whose ConstraintLayout root holds nineteen required children: a
 * barrier, a FrameLayout, six ImageViews, five LinearLayouts and six TextViews. inflate builds the
 * layout from R.layout.bottom_share_view, optionally adds it to a parent and passes it to bind.
 * bind looks each child up by id in a fixed order, then either constructs the binding or throws,
 * naming the first id it could not find. The private constructor sets every reference once in a
 * final field.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

/**
 * @noinspection ALL
 */
public final class BottomShareViewBinding implements ViewBinding {
  /**
   * The inflated or supplied root. getRoot returns it, and it is not exposed as a public field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrierShare;

  @NonNull
  public final FrameLayout flShareExtra;

  /**
   * Filled from the view with id ivShareClose, so the field name differs from the id.
   */
  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView ivShareLocal;

  @NonNull
  public final ImageView ivShareOther;

  /**
   * Filled from iv_share_print, and shareTitleText below is filled from tvShareTitle. The
   * remaining fields follow their ids.
   */
  @NonNull
  public final ImageView printShareIcon;

  @NonNull
  public final ImageView ivShareWx;

  @NonNull
  public final ImageView ivShareWxCircle;

  @NonNull
  public final LinearLayout llShareLocal;

  @NonNull
  public final LinearLayout llShareMore;

  @NonNull
  public final LinearLayout llSharePrint;

  @NonNull
  public final LinearLayout llShareWxFriends;

  @NonNull
  public final LinearLayout llShareWxMoments;

  @NonNull
  public final TextView tvShareLocal;

  @NonNull
  public final TextView tvShareOther;

  @NonNull
  public final TextView tvSharePrint;

  @NonNull
  public final TextView shareTitleText;

  @NonNull
  public final TextView tvShareWx;

  @NonNull
  public final TextView tvShareWxCircle;

  /**
   * Takes the twenty views in the same order bind finds them, root first. Swapping two arguments
   * of the same type would still compile but wire the wrong views, since many parameters share the
   * ImageView, LinearLayout or TextView type.
   */
  private BottomShareViewBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrierShare,
      @NonNull FrameLayout flShareExtra, @NonNull ImageView ivShareClose,
      @NonNull ImageView ivShareLocal, @NonNull ImageView ivShareOther,
      @NonNull ImageView ivSharePrint, @NonNull ImageView ivShareWx,
      @NonNull ImageView ivShareWxCircle, @NonNull LinearLayout llShareLocal,
      @NonNull LinearLayout llShareMore, @NonNull LinearLayout llSharePrint,
      @NonNull LinearLayout llShareWxFriends, @NonNull LinearLayout llShareWxMoments,
      @NonNull TextView tvShareLocal, @NonNull TextView tvShareOther, @NonNull TextView tvSharePrint,
      @NonNull TextView tvShareTitle, @NonNull TextView tvShareWx,
      @NonNull TextView tvShareWxCircle) {
    this.rootView = rootView;
    this.barrierShare = barrierShare;
    this.flShareExtra = flShareExtra;
    this.closeIcon = ivShareClose;
    this.ivShareLocal = ivShareLocal;
    this.ivShareOther = ivShareOther;
    this.printShareIcon = ivSharePrint;
    this.ivShareWx = ivShareWx;
    this.ivShareWxCircle = ivShareWxCircle;
    this.llShareLocal = llShareLocal;
    this.llShareMore = llShareMore;
    this.llSharePrint = llSharePrint;
    this.llShareWxFriends = llShareWxFriends;
    this.llShareWxMoments = llShareWxMoments;
    this.tvShareLocal = tvShareLocal;
    this.tvShareOther = tvShareOther;
    this.tvSharePrint = tvSharePrint;
    this.shareTitleText = tvShareTitle;
    this.tvShareWx = tvShareWx;
    this.tvShareWxCircle = tvShareWxCircle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomShareViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only provides layout params. The view is added by hand
    // afterwards, and passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.bottom_share_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a required view is missing, the root may already sit in
    // the parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static BottomShareViewBinding bind(@NonNull View rootView) {
    // Keeps the id currently being searched so the code after the labeled block knows which lookup
    // failed.
    int id;
    missingId: {
      // The ids mix snake_case and camelCase, for example iv_share_local next to ivShareOther, so
      // each one must match the layout exactly when views are renamed.
      id = R.id.barrier_share;
      Barrier barrierShare = ViewBindings.findChildViewById(rootView, id);
      if (barrierShare == null) {
        break missingId;
      }

      id = R.id.fl_share_extra;
      FrameLayout flShareExtra = ViewBindings.findChildViewById(rootView, id);
      if (flShareExtra == null) {
        break missingId;
      }

      id = R.id.ivShareClose;
      ImageView ivShareClose = ViewBindings.findChildViewById(rootView, id);
      if (ivShareClose == null) {
        break missingId;
      }

      id = R.id.iv_share_local;
      ImageView ivShareLocal = ViewBindings.findChildViewById(rootView, id);
      if (ivShareLocal == null) {
        break missingId;
      }

      id = R.id.ivShareOther;
      ImageView ivShareOther = ViewBindings.findChildViewById(rootView, id);
      if (ivShareOther == null) {
        break missingId;
      }

      id = R.id.iv_share_print;
      ImageView ivSharePrint = ViewBindings.findChildViewById(rootView, id);
      if (ivSharePrint == null) {
        break missingId;
      }

      id = R.id.ivShareWx;
      ImageView ivShareWx = ViewBindings.findChildViewById(rootView, id);
      if (ivShareWx == null) {
        break missingId;
      }

      id = R.id.ivShareWxCircle;
      ImageView ivShareWxCircle = ViewBindings.findChildViewById(rootView, id);
      if (ivShareWxCircle == null) {
        break missingId;
      }

      id = R.id.ll_share_local;
      LinearLayout llShareLocal = ViewBindings.findChildViewById(rootView, id);
      if (llShareLocal == null) {
        break missingId;
      }

      id = R.id.ll_share_more;
      LinearLayout llShareMore = ViewBindings.findChildViewById(rootView, id);
      if (llShareMore == null) {
        break missingId;
      }

      id = R.id.ll_share_print;
      LinearLayout llSharePrint = ViewBindings.findChildViewById(rootView, id);
      if (llSharePrint == null) {
        break missingId;
      }

      id = R.id.ll_share_wx_friends;
      LinearLayout llShareWxFriends = ViewBindings.findChildViewById(rootView, id);
      if (llShareWxFriends == null) {
        break missingId;
      }

      id = R.id.ll_share_wx_moments;
      LinearLayout llShareWxMoments = ViewBindings.findChildViewById(rootView, id);
      if (llShareWxMoments == null) {
        break missingId;
      }

      id = R.id.tv_share_local;
      TextView tvShareLocal = ViewBindings.findChildViewById(rootView, id);
      if (tvShareLocal == null) {
        break missingId;
      }

      id = R.id.tvShareOther;
      TextView tvShareOther = ViewBindings.findChildViewById(rootView, id);
      if (tvShareOther == null) {
        break missingId;
      }

      id = R.id.tv_share_print;
      TextView tvSharePrint = ViewBindings.findChildViewById(rootView, id);
      if (tvSharePrint == null) {
        break missingId;
      }

      id = R.id.tvShareTitle;
      TextView tvShareTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvShareTitle == null) {
        break missingId;
      }

      id = R.id.tvShareWx;
      TextView tvShareWx = ViewBindings.findChildViewById(rootView, id);
      if (tvShareWx == null) {
        break missingId;
      }

      id = R.id.tvShareWxCircle;
      TextView tvShareWxCircle = ViewBindings.findChildViewById(rootView, id);
      if (tvShareWxCircle == null) {
        break missingId;
      }

      // Reached only when none of the nineteen lookups returned null. The root is cast to
      // ConstraintLayout here, so a different root type throws a ClassCastException only after all
      // children were found.
      return new BottomShareViewBinding((ConstraintLayout) rootView, barrierShare, flShareExtra,
          ivShareClose, ivShareLocal, ivShareOther, ivSharePrint, ivShareWx, ivShareWxCircle,
          llShareLocal, llShareMore, llSharePrint, llShareWxFriends, llShareWxMoments, tvShareLocal,
          tvShareOther, tvSharePrint, tvShareTitle, tvShareWx, tvShareWxCircle);
    }
    // If ll_share_more were missing, the nine lookups before it would have succeeded, id would
    // hold R.id.ll_share_more, and its resource name would appear in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps every public field of a returned binding non-null,
    // as the annotations declare.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
