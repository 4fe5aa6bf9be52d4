/*
 * Binds R.layout.fragment_dialog_black_list to its LinearLayout root and three required TextViews.
 * Instances come from inflate, which inflates unattached and calls bind, or from bind on an
 * existing view. bind checks the content, ok and title ids in that order and throws a
 * NullPointerException naming the first absent id.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class FragmentDialogBlackListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from R.id.tv_bl_dialog_content; okText and titleText come from tv_bl_dialog_ok and
   * tv_bl_dialog_title.
   */
  @NonNull
  public final TextView tvBlDialogContent;

  @NonNull
  public final TextView okText;

  @NonNull
  public final TextView titleText;

  private FragmentDialogBlackListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contentText, @NonNull TextView okText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.tvBlDialogContent = contentText;
    this.okText = okText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogBlackListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dialog_black_list, parent, false);
    // parent must be non-null here, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogBlackListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_bl_dialog_content;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.tv_bl_dialog_ok;
      TextView okText = ViewBindings.findChildViewById(rootView, id);
      if (okText == null) {
        break missingId;
      }

      id = R.id.tv_bl_dialog_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the bound root is a LinearLayout.
      return new FragmentDialogBlackListBinding((LinearLayout) rootView, contentText, okText,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
