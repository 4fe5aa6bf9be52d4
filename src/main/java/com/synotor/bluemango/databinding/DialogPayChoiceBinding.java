/*
 * Binds the payment-choice dialog: a root ConstraintLayout with two included channel rows, a
 * cancel icon, a pay button text, an amount text and a title. bind finds each include by id and
 * binds it with DialogPayChoiceChannelBinding.bind, so the rows are reached through nested
 * bindings rather than flat fields. Any missing view ends in a NullPointerException with its id.
 * inflate builds dialog_pay_choice and routes its root through bind.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class DialogPayChoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DialogPayChoiceChannelBinding includeChannelAli;

  @NonNull
  public final DialogPayChoiceChannelBinding includeChannelWx;

  @NonNull
  public final ImageView cancelPayChannel;

  @NonNull
  public final TextView goPayButton;

  @NonNull
  public final TextView money;

  @NonNull
  public final TextView tvPayChoiceTitle;

  /**
   * Parameters carry the resource-id names, and the fields rename three of them, e.g. tvGoPayIt
   * becomes goPayButton and tvMoney becomes money.
   */
  private DialogPayChoiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull DialogPayChoiceChannelBinding includeChannelAli,
      @NonNull DialogPayChoiceChannelBinding includeChannelWx,
      @NonNull ImageView ivCancelPayChannel, @NonNull TextView tvGoPayIt, @NonNull TextView tvMoney,
      @NonNull TextView tvPayChoiceTitle) {
    this.rootView = rootView;
    this.includeChannelAli = includeChannelAli;
    this.includeChannelWx = includeChannelWx;
    this.cancelPayChannel = ivCancelPayChannel;
    this.goPayButton = tvGoPayIt;
    this.money = tvMoney;
    this.tvPayChoiceTitle = tvPayChoiceTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPayChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, leaving the caller to place the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPayChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_pay_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPayChoiceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.include_channel_ali;
      // The include is looked up as a plain View; its type is checked only by the nested bind,
      // whose root cast requires a ConstraintLayout.
      View includeChannelAli = ViewBindings.findChildViewById(rootView, id);
      if (includeChannelAli == null) {
        break missingId;
      }
      // If a child is missing inside this row, the nested bind throws with that inner id, so the
      // message names an id such as tv_pay_channel_desc rather than include_channel_ali.
      DialogPayChoiceChannelBinding binding_includeChannelAli = DialogPayChoiceChannelBinding.bind(includeChannelAli);

      id = R.id.include_channel_wx;
      View includeChannelWx = ViewBindings.findChildViewById(rootView, id);
      if (includeChannelWx == null) {
        break missingId;
      }
      // Binds the second row the same way; both rows share one binding class, so each must contain
      // the same three child ids.
      DialogPayChoiceChannelBinding binding_includeChannelWx = DialogPayChoiceChannelBinding.bind(includeChannelWx);

      id = R.id.ivCancelPayChannel;
      ImageView ivCancelPayChannel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancelPayChannel == null) {
        break missingId;
      }

      id = R.id.tvGoPayIt;
      TextView tvGoPayIt = ViewBindings.findChildViewById(rootView, id);
      if (tvGoPayIt == null) {
        break missingId;
      }

      id = R.id.tvMoney;
      TextView tvMoney = ViewBindings.findChildViewById(rootView, id);
      if (tvMoney == null) {
        break missingId;
      }

      id = R.id.tvPayChoiceTitle;
      TextView tvPayChoiceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPayChoiceTitle == null) {
        break missingId;
      }

      return new DialogPayChoiceBinding((ConstraintLayout) rootView, binding_includeChannelAli,
          binding_includeChannelWx, ivCancelPayChannel, tvGoPayIt, tvMoney, tvPayChoiceTitle);
    }
    // Reached only through a break; id holds the include or child lookup that returned null at
    // this level.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
