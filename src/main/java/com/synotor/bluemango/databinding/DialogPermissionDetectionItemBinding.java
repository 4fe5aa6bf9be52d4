/*
 * Holds the icon, state and name views of one permission row. The parent dialog binding calls bind
 * on each included row view, and there is no inflate method, so instances come only from bind.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class DialogPermissionDetectionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final ImageView stateView;

  @NonNull
  public final TextView nameView;

  /**
   * Private; every reference reaches here non-null from bind.
   */
  private DialogPermissionDetectionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconView, @NonNull ImageView stateView, @NonNull TextView nameView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.stateView = stateView;
    this.nameView = nameView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionDetectionItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Looks up the three children in order; the first missing one leaves its id in id and breaks
    // out to the throw below.
    missingId: {
      id = R.id.iv_permission_icon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.iv_permission_state;
      ImageView stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.tv_permission_name;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      // The row's root must be a ConstraintLayout, otherwise this cast fails with a
      // ClassCastException after all three children were found.
      return new DialogPermissionDetectionItemBinding((ConstraintLayout) rootView, iconView,
          stateView, nameView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
