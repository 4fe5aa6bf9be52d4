/*
 * Binds the phone-number entry section of a login screen. It covers a clearable text field for the
 * number, region and nation-code texts, a send-code text, privacy icon and link views, third-party
 * login containers and two line views. bind fetches fifteen children in field order and stops at
 * the first missing id with a NullPointerException that names it. Only a complete set reaches the
 * private constructor, so callers can use every public field without null checks.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.view.EditTextWithClear;

/** The generated view binding for {@code layout_phone_login_input.xml}. */
public final class LayoutPhoneLoginInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditTextWithClear etPhone;

  @NonNull
  public final ImageView ivLoginWechat;

  @NonNull
  public final ImageView ivPrivacy;

  @NonNull
  public final LinearLayout llThirdLoginLian;

  @NonNull
  public final LinearLayout llThirdLoginParent;

  /**
   * A nested ConstraintLayout found by id, distinct from the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout privacyContainer;

  @NonNull
  public final TextView tvFirstLoginHint;

  @NonNull
  public final TextView tvNationCode;

  @NonNull
  public final TextView tvPrivacyLink;

  @NonNull
  public final TextView tvRegion;

  @NonNull
  public final TextView tvRegionHint;

  @NonNull
  public final TextView tvSendPhoneCode;

  @NonNull
  public final TextView tvSignOtherWays;

  /**
   * Typed only as View, so the layout may use any view class for these two lines.
   */
  @NonNull
  public final View vBottomLine;

  @NonNull
  public final View vBottomLine2;

  private LayoutPhoneLoginInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditTextWithClear etPhone, @NonNull ImageView ivLoginWechat,
      @NonNull ImageView ivPrivacy, @NonNull LinearLayout llThirdLoginLian,
      @NonNull LinearLayout llThirdLoginParent, @NonNull ConstraintLayout privacyContainer,
      @NonNull TextView tvFirstLoginHint, @NonNull TextView tvNationCode,
      @NonNull TextView tvPrivacyLink, @NonNull TextView tvRegion, @NonNull TextView tvRegionHint,
      @NonNull TextView tvSendPhoneCode, @NonNull TextView tvSignOtherWays,
      @NonNull View vBottomLine, @NonNull View vBottomLine2) {
    this.rootView = rootView;
    this.etPhone = etPhone;
    this.ivLoginWechat = ivLoginWechat;
    this.ivPrivacy = ivPrivacy;
    this.llThirdLoginLian = llThirdLoginLian;
    this.llThirdLoginParent = llThirdLoginParent;
    this.privacyContainer = privacyContainer;
    this.tvFirstLoginHint = tvFirstLoginHint;
    this.tvNationCode = tvNationCode;
    this.tvPrivacyLink = tvPrivacyLink;
    this.tvRegion = tvRegion;
    this.tvRegionHint = tvRegionHint;
    this.tvSendPhoneCode = tvSendPhoneCode;
    this.tvSignOtherWays = tvSignOtherWays;
    this.vBottomLine = vBottomLine;
    this.vBottomLine2 = vBottomLine2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPhoneLoginInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Ids here mix camel case, such as etPhone and tvRegion, with snake case, such as
      // iv_login_wechat and privacy_container. Each constant must match the XML exactly.
      id = R.id.etPhone;
      // The generic lookup casts to EditTextWithClear on assignment, so the element with this id
      // must be that class or a subclass, or ClassCastException is thrown.
      EditTextWithClear etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.iv_login_wechat;
      ImageView ivLoginWechat = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginWechat == null) {
        break missingId;
      }

      id = R.id.iv_privacy;
      ImageView ivPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (ivPrivacy == null) {
        break missingId;
      }

      id = R.id.ll_third_login_lian;
      LinearLayout llThirdLoginLian = ViewBindings.findChildViewById(rootView, id);
      if (llThirdLoginLian == null) {
        break missingId;
      }

      id = R.id.ll_third_login_parent;
      LinearLayout llThirdLoginParent = ViewBindings.findChildViewById(rootView, id);
      if (llThirdLoginParent == null) {
        break missingId;
      }

      id = R.id.privacy_container;
      ConstraintLayout privacyContainer = ViewBindings.findChildViewById(rootView, id);
      if (privacyContainer == null) {
        break missingId;
      }

      id = R.id.tvFirstLoginHint;
      TextView tvFirstLoginHint = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstLoginHint == null) {
        break missingId;
      }

      id = R.id.tvNationCode;
      TextView tvNationCode = ViewBindings.findChildViewById(rootView, id);
      if (tvNationCode == null) {
        break missingId;
      }

      id = R.id.tvPrivacyLink;
      TextView tvPrivacyLink = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyLink == null) {
        break missingId;
      }

      id = R.id.tvRegion;
      TextView tvRegion = ViewBindings.findChildViewById(rootView, id);
      if (tvRegion == null) {
        break missingId;
      }

      id = R.id.tvRegionHint;
      TextView tvRegionHint = ViewBindings.findChildViewById(rootView, id);
      if (tvRegionHint == null) {
        break missingId;
      }

      id = R.id.tvSendPhoneCode;
      TextView tvSendPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (tvSendPhoneCode == null) {
        break missingId;
      }

      id = R.id.tvSignOtherWays;
      TextView tvSignOtherWays = ViewBindings.findChildViewById(rootView, id);
      if (tvSignOtherWays == null) {
        break missingId;
      }

      id = R.id.vBottomLine;
      View vBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (vBottomLine == null) {
        break missingId;
      }

      // This is the last check; reaching the return below means all fifteen ids were found.
      id = R.id.vBottomLine2;
      View vBottomLine2 = ViewBindings.findChildViewById(rootView, id);
      if (vBottomLine2 == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout and runs only after every lookup has
      // succeeded.
      return new LayoutPhoneLoginInputBinding((ConstraintLayout) rootView, etPhone, ivLoginWechat,
          ivPrivacy, llThirdLoginLian, llThirdLoginParent, privacyContainer, tvFirstLoginHint,
          tvNationCode, tvPrivacyLink, tvRegion, tvRegionHint, tvSendPhoneCode, tvSignOtherWays,
          vBottomLine, vBottomLine2);
    }
    // For example, if tvRegion is missing, the nine earlier lookups pass and id equals
    // R.id.tvRegion. getResourceName then supplies its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
