/*
 * Binds the web screen layout, a LinearLayout root with a toolbar and an included web view
 * section. bind finds seven required children by id. The included section is found as a plain View
 * and wrapped in its own WebviewIncludeBinding, while the rest are kept as typed views. The first
 * missing id aborts binding with a NullPointerException that names it.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

/**
 * @noinspection ALL
 */
public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds a binding object for the included layout rather than a view, so its views are reached
   * through this object.
   */
  @NonNull
  public final WebviewIncludeBinding layoutWebView;

  @NonNull
  public final LinearLayout llLeftToolbar;

  /**
   * Filled from llRightToolbar, and titleView below is filled from tvTitle. The other fields match
   * their ids.
   */
  @NonNull
  public final LinearLayout rightToolbar;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final TextView tvLeft;

  @NonNull
  public final TextView tvRightFirst;

  @NonNull
  public final TextView titleView;

  private ActivityWebBinding(@NonNull LinearLayout rootView,
      @NonNull WebviewIncludeBinding layoutWebView, @NonNull LinearLayout llLeftToolbar,
      @NonNull LinearLayout llRightToolbar, @NonNull RelativeLayout toolbar,
      @NonNull TextView tvLeft, @NonNull TextView tvRightFirst, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.layoutWebView = layoutWebView;
    this.llLeftToolbar = llLeftToolbar;
    this.rightToolbar = llRightToolbar;
    this.toolbar = toolbar;
    this.tvLeft = tvLeft;
    this.tvRightFirst = tvRightFirst;
    this.titleView = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout_web_view;
      View layoutWebView = ViewBindings.findChildViewById(rootView, id);
      if (layoutWebView == null) {
        break missingId;
      }
      // The nested binding is built before the remaining six lookups. If one of those then fails,
      // this object is dropped and never returned.
      WebviewIncludeBinding binding_layoutWebView = WebviewIncludeBinding.bind(layoutWebView);

      id = R.id.llLeftToolbar;
      LinearLayout llLeftToolbar = ViewBindings.findChildViewById(rootView, id);
      if (llLeftToolbar == null) {
        break missingId;
      }

      id = R.id.llRightToolbar;
      LinearLayout llRightToolbar = ViewBindings.findChildViewById(rootView, id);
      if (llRightToolbar == null) {
        break missingId;
      }

      // Looked up as a RelativeLayout, so the view with id toolbar in this layout must be that
      // type for the assignment to succeed.
      id = R.id.toolbar;
      RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvLeft;
      TextView tvLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvLeft == null) {
        break missingId;
      }

      id = R.id.tvRightFirst;
      TextView tvRightFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvRightFirst == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityWebBinding((LinearLayout) rootView, binding_layoutWebView, llLeftToolbar,
          llRightToolbar, toolbar, tvLeft, tvRightFirst, tvTitle);
    }
    // Uses the id left by the last lookup, so the message names whichever of the seven views was
    // absent first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
