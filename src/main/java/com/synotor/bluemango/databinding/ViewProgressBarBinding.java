/*
 * Binds a progress layout's loading container, two progress bars and hint text to final fields so
 * callers look each child up only once. inflate builds the layout and passes its root to bind;
 * callers holding an inflated view can call bind directly. bind checks the required children in a
 * fixed order and throws on the first one missing, so a returned binding always has every field
 * set.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class ViewProgressBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout llLoadingContent;

  @NonNull
  public final ProgressBar pbLoadingContent;

  @NonNull
  public final ProgressBar pbLoadingSingle;

  /**
   * Holds the same object as rootView, because bind casts the one root view and passes it to both
   * constructor slots.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView hintText;

  private ViewProgressBarBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout llLoadingContent, @NonNull ProgressBar pbLoadingContent,
      @NonNull ProgressBar pbLoadingSingle, @NonNull FrameLayout root,
      @NonNull TextView tvHint) {
    this.rootView = rootView;
    this.llLoadingContent = llLoadingContent;
    this.pbLoadingContent = pbLoadingContent;
    this.pbLoadingSingle = pbLoadingSingle;
    this.root = root;
    // hintText is filled from the child with ID tv_hint.
    this.hintText = tvHint;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while false leaves the
    // attach step to the caller's flag below.
    View root = inflater.inflate(R.layout.view_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgressBarBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID into id before searching, so breaking out leaves id naming the first
    // missing child for the error below.
    missingId: {
      id = R.id.ll_loading_content;
      ConstraintLayout llLoadingContent = ViewBindings.findChildViewById(rootView, id);
      if (llLoadingContent == null) {
        break missingId;
      }

      id = R.id.pb_loading_content;
      ProgressBar pbLoadingContent = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingContent == null) {
        break missingId;
      }

      id = R.id.pb_loading_single;
      ProgressBar pbLoadingSingle = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingSingle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout; this runs after three lookups,
      // so a missing child among those three is reported first.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      return new ViewProgressBarBinding((FrameLayout) rootView, llLoadingContent, pbLoadingContent,
          pbLoadingSingle, root, tvHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
