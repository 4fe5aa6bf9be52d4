/*
 * Binds a row layout holding a SwitchCompat and a title TextView. It offers only bind, so the
 * caller inflates the row view itself and passes it in. bind throws a NullPointerException naming
 * the first missing id, and the root must be a ConstraintLayout.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class FindPageControlListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat partSwitch;

  @NonNull
  public final TextView partTitle;

  private FindPageControlListBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat partSwitch, @NonNull TextView partTitle) {
    this.rootView = rootView;
    this.partSwitch = partSwitch;
    this.partTitle = partTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FindPageControlListBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // The view with id tv_part_switch is returned as SwitchCompat, so in the layout it must be a
      // SwitchCompat or a subclass, or the assignment fails with a ClassCastException.
      id = R.id.tv_part_switch;
      SwitchCompat partSwitch = ViewBindings.findChildViewById(rootView, id);
      if (partSwitch == null) {
        break missingId;
      }

      id = R.id.tv_part_title;
      TextView partTitle = ViewBindings.findChildViewById(rootView, id);
      if (partTitle == null) {
        break missingId;
      }

      return new FindPageControlListBinding((ConstraintLayout) rootView, partSwitch, partTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
