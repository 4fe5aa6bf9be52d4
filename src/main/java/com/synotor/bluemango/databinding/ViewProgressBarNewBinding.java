/*
 * Binds a progress layout's barrier, result image, progress bar, spacer and hint text to final
 * fields on a ConstraintLayout root. inflate creates the layout under an optional parent and hands
 * its root to bind, which finds each required child in order and throws on the first one absent.
 * Because the constructor is private, every instance comes from bind and so holds non-null views
 * for all six fields.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class ViewProgressBarNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrierLoading;

  @NonNull
  public final ImageView ivLoadingResult;

  /**
   * Same object as rootView; bind casts the root once and stores it in both fields.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final Space space;

  @NonNull
  public final TextView tvProgressHint;

  private ViewProgressBarNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrierLoading, @NonNull ImageView ivLoadingResult,
      @NonNull ConstraintLayout root, @NonNull ProgressBar pbLoading, @NonNull Space space,
      @NonNull TextView tvProgressHint) {
    this.rootView = rootView;
    this.barrierLoading = barrierLoading;
    this.ivLoadingResult = ivLoadingResult;
    this.root = root;
    this.pbLoading = pbLoading;
    this.space = space;
    this.tvProgressHint = tvProgressHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressBarNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here; attaching depends on the
    // attachToParent flag.
    View root = inflater.inflate(R.layout.view_progress_bar_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgressBarNewBinding bind(@NonNull View rootView) {
    int id;
    // The ID is assigned before each lookup, so on break id still names the child that was
    // missing.
    missingId: {
      id = R.id.barrier_loading;
      Barrier barrierLoading = ViewBindings.findChildViewById(rootView, id);
      if (barrierLoading == null) {
        break missingId;
      }

      id = R.id.iv_loading_result;
      ImageView ivLoadingResult = ViewBindings.findChildViewById(rootView, id);
      if (ivLoadingResult == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a ConstraintLayout, after the barrier and
      // result image have already been found.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.tv_progress_hint;
      TextView tvProgressHint = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressHint == null) {
        break missingId;
      }

      return new ViewProgressBarNewBinding((ConstraintLayout) rootView, barrierLoading,
          ivLoadingResult, root, pbLoading, space, tvProgressHint);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the message names
    // the missing child in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
