/*
 * Binds one payment channel row, used through includes in the payment-choice dialog, to its
 * description text, its name text and a selection view. bind checks the three ids in order and
 * throws with the first absent one. There is no inflate, so the row always comes from an existing
 * view tree.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class DialogPayChoiceChannelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvPayChannelDesc;

  @NonNull
  public final TextView nameText;

  /**
   * Declared as View, so the view at tv_pay_channel_select may be any widget class without a cast
   * failure.
   */
  @NonNull
  public final View tvPayChannelSelect;

  private DialogPayChoiceChannelBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvPayChannelDesc, @NonNull TextView tvPayChannelName,
      @NonNull View tvPayChannelSelect) {
    this.rootView = rootView;
    this.tvPayChannelDesc = tvPayChannelDesc;
    // The name text is stored under nameText, so callers reach tv_pay_channel_name through that
    // field.
    this.nameText = tvPayChannelName;
    this.tvPayChannelSelect = tvPayChannelSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPayChoiceChannelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_pay_channel_desc;
      TextView tvPayChannelDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPayChannelDesc == null) {
        break missingId;
      }

      id = R.id.tv_pay_channel_name;
      TextView tvPayChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvPayChannelName == null) {
        break missingId;
      }

      id = R.id.tv_pay_channel_select;
      View tvPayChannelSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvPayChannelSelect == null) {
        break missingId;
      }

      // The row's root must be a ConstraintLayout, or this cast throws ClassCastException after
      // all three lookups succeed.
      return new DialogPayChoiceChannelBinding((ConstraintLayout) rootView, tvPayChannelDesc,
          tvPayChannelName, tvPayChannelSelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
