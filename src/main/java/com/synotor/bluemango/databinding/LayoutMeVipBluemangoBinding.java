/*
 * Binds a membership card that has separate purchased and not-purchased containers, their icons,
 * purchase and renew texts, and several amount and date text views. bind resolves all fifteen
 * children in field order, and the first id it cannot find ends the search with a
 * NullPointerException naming it. A returned binding therefore has every field set. Both the
 * purchased and the not-purchased groups must exist in the inflated layout at the same time,
 * because bind fails if any one of their views is absent.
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

/** The generated view binding for {@code layout_me_vip_bluemango.xml}. */
public final class LayoutMeVipBluemangoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clVipNotPurchased;

  /**
   * Found by its own id independently of clVipPurchasedTop and clVipPurchasedBottom; bind does not
   * check how these containers are nested.
   */
  @NonNull
  public final ConstraintLayout clVipPurchased;

  @NonNull
  public final ConstraintLayout clVipPurchasedBottom;

  @NonNull
  public final ConstraintLayout clVipPurchasedTop;

  @NonNull
  public final ImageView ivVipIconNotPurchased;

  @NonNull
  public final ImageView ivVipIconPurchased;

  @NonNull
  public final TextView tvBtnPurchase;

  @NonNull
  public final TextView tvBtnRenew;

  @NonNull
  public final TextView tvFreeFeeRemaining;

  /**
   * The amount, prefix and suffix are three separate required text views, so dropping any one of
   * them from the layout makes bind throw.
   */
  @NonNull
  public final TextView tvMissedDiscountAmount;

  @NonNull
  public final TextView tvMissedDiscountPrefix;

  @NonNull
  public final TextView tvMissedDiscountSuffix;

  @NonNull
  public final TextView tvNotPurchasedSubtitle;

  @NonNull
  public final TextView tvSavedAmount;

  @NonNull
  public final TextView tvVipExpireDate;

  private LayoutMeVipBluemangoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clVipNotPurchased, @NonNull ConstraintLayout clVipPurchased,
      @NonNull ConstraintLayout clVipPurchasedBottom, @NonNull ConstraintLayout clVipPurchasedTop,
      @NonNull ImageView ivVipIconNotPurchased, @NonNull ImageView ivVipIconPurchased,
      @NonNull TextView tvBtnPurchase, @NonNull TextView tvBtnRenew,
      @NonNull TextView tvFreeFeeRemaining, @NonNull TextView tvMissedDiscountAmount,
      @NonNull TextView tvMissedDiscountPrefix, @NonNull TextView tvMissedDiscountSuffix,
      @NonNull TextView tvNotPurchasedSubtitle, @NonNull TextView tvSavedAmount,
      @NonNull TextView tvVipExpireDate) {
    this.rootView = rootView;
    this.clVipNotPurchased = clVipNotPurchased;
    this.clVipPurchased = clVipPurchased;
    this.clVipPurchasedBottom = clVipPurchasedBottom;
    this.clVipPurchasedTop = clVipPurchasedTop;
    this.ivVipIconNotPurchased = ivVipIconNotPurchased;
    this.ivVipIconPurchased = ivVipIconPurchased;
    this.tvBtnPurchase = tvBtnPurchase;
    this.tvBtnRenew = tvBtnRenew;
    this.tvFreeFeeRemaining = tvFreeFeeRemaining;
    this.tvMissedDiscountAmount = tvMissedDiscountAmount;
    this.tvMissedDiscountPrefix = tvMissedDiscountPrefix;
    this.tvMissedDiscountSuffix = tvMissedDiscountSuffix;
    this.tvNotPurchasedSubtitle = tvNotPurchasedSubtitle;
    this.tvSavedAmount = tvSavedAmount;
    this.tvVipExpireDate = tvVipExpireDate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMeVipBluemangoBinding bind(@NonNull View rootView) {
    int id;
    // Each failed check breaks to the single error path after this block, and success returns from
    // inside it, so code after the block runs only on failure.
    missingId: {
      id = R.id.cl_vip_not_purchased;
      ConstraintLayout clVipNotPurchased = ViewBindings.findChildViewById(rootView, id);
      if (clVipNotPurchased == null) {
        break missingId;
      }

      id = R.id.cl_vip_purchased;
      ConstraintLayout clVipPurchased = ViewBindings.findChildViewById(rootView, id);
      if (clVipPurchased == null) {
        break missingId;
      }

      id = R.id.cl_vip_purchased_bottom;
      ConstraintLayout clVipPurchasedBottom = ViewBindings.findChildViewById(rootView, id);
      if (clVipPurchasedBottom == null) {
        break missingId;
      }

      id = R.id.cl_vip_purchased_top;
      ConstraintLayout clVipPurchasedTop = ViewBindings.findChildViewById(rootView, id);
      if (clVipPurchasedTop == null) {
        break missingId;
      }

      id = R.id.iv_vip_icon_not_purchased;
      ImageView ivVipIconNotPurchased = ViewBindings.findChildViewById(rootView, id);
      if (ivVipIconNotPurchased == null) {
        break missingId;
      }

      id = R.id.iv_vip_icon_purchased;
      ImageView ivVipIconPurchased = ViewBindings.findChildViewById(rootView, id);
      if (ivVipIconPurchased == null) {
        break missingId;
      }

      id = R.id.tv_btn_purchase;
      TextView tvBtnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnPurchase == null) {
        break missingId;
      }

      id = R.id.tv_btn_renew;
      TextView tvBtnRenew = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnRenew == null) {
        break missingId;
      }

      id = R.id.tv_free_fee_remaining;
      TextView tvFreeFeeRemaining = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeFeeRemaining == null) {
        break missingId;
      }

      id = R.id.tv_missed_discount_amount;
      TextView tvMissedDiscountAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvMissedDiscountAmount == null) {
        break missingId;
      }

      id = R.id.tv_missed_discount_prefix;
      TextView tvMissedDiscountPrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvMissedDiscountPrefix == null) {
        break missingId;
      }

      id = R.id.tv_missed_discount_suffix;
      TextView tvMissedDiscountSuffix = ViewBindings.findChildViewById(rootView, id);
      if (tvMissedDiscountSuffix == null) {
        break missingId;
      }

      id = R.id.tv_not_purchased_subtitle;
      TextView tvNotPurchasedSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNotPurchasedSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_saved_amount;
      TextView tvSavedAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvSavedAmount == null) {
        break missingId;
      }

      id = R.id.tv_vip_expire_date;
      TextView tvVipExpireDate = ViewBindings.findChildViewById(rootView, id);
      if (tvVipExpireDate == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Many share the type TextView, so
      // swapping two of them would still compile but would attach views to the wrong fields.
      return new LayoutMeVipBluemangoBinding((ConstraintLayout) rootView, clVipNotPurchased,
          clVipPurchased, clVipPurchasedBottom, clVipPurchasedTop, ivVipIconNotPurchased,
          ivVipIconPurchased, tvBtnPurchase, tvBtnRenew, tvFreeFeeRemaining, tvMissedDiscountAmount,
          tvMissedDiscountPrefix, tvMissedDiscountSuffix, tvNotPurchasedSubtitle, tvSavedAmount,
          tvVipExpireDate);
    }
    // For example, if the layout lacks tv_btn_renew, the lookups through tv_btn_purchase succeed
    // and id is left at R.id.tv_btn_renew. The message then ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so callers never receive a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
