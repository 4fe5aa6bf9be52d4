/*
 * Ties the views of R.layout.fragment_classroom to typed fields. inflate builds the layout and
 * hands its root to bind, which looks up each required child by id in a fixed order. The first id
 * with no matching view stops the lookup and is reported by resource name in a
 * NullPointerException. Instances are created only through bind, and getRoot returns the
 * RelativeLayout that bind received.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class FragmentClassroomBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Not a view but the binding of an included layout, built by passing the view found at
   * R.id.classroomWebView to WebviewIncludeBinding.bind.
   */
  @NonNull
  public final WebviewIncludeBinding classroomWebView;

  @NonNull
  public final LinearLayout llLeftToolbar;

  @NonNull
  public final LinearLayout llRightToolbar;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final TextView tvLeft;

  @NonNull
  public final TextView tvRightFirst;

  @NonNull
  public final TextView tvRightSecond;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only caller, and it passes a non-null view for every parameter.
   */
  private FragmentClassroomBinding(@NonNull RelativeLayout rootView,
      @NonNull WebviewIncludeBinding classroomWebView, @NonNull LinearLayout llLeftToolbar,
      @NonNull LinearLayout llRightToolbar, @NonNull RelativeLayout toolbar,
      @NonNull TextView tvLeft, @NonNull TextView tvRightFirst, @NonNull TextView tvRightSecond,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.classroomWebView = classroomWebView;
    this.llLeftToolbar = llLeftToolbar;
    this.llRightToolbar = llRightToolbar;
    this.toolbar = toolbar;
    this.tvLeft = tvLeft;
    this.tvRightFirst = tvRightFirst;
    this.tvRightSecond = tvRightSecond;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClassroomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater still applies the parent's layout params but returns
    // the layout root itself, which bind then casts; attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_classroom, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClassroomBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so breaking out of this block leaves id naming
    // the first missing view, and later ids are never checked.
    missingId: {
      id = R.id.classroomWebView;
      View classroomWebView = ViewBindings.findChildViewById(rootView, id);
      if (classroomWebView == null) {
        break missingId;
      }
      // Any exception thrown by WebviewIncludeBinding.bind propagates from here, before the
      // remaining ids are looked up.
      WebviewIncludeBinding binding_classroomWebView = WebviewIncludeBinding.bind(classroomWebView);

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

      id = R.id.tvRightSecond;
      TextView tvRightSecond = ViewBindings.findChildViewById(rootView, id);
      if (tvRightSecond == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a RelativeLayout, otherwise
      // ClassCastException is thrown even though every lookup succeeded.
      return new FragmentClassroomBinding((RelativeLayout) rootView, binding_classroomWebView,
          llLeftToolbar, llRightToolbar, toolbar, tvLeft, tvRightFirst, tvRightSecond, tvTitle);
    }
    // Reached only through a break; getResourceName gives the package:type/entry form, so a
    // missing tvTitle yields a message ending in id/tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
