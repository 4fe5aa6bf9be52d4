/*
 * Binds the views of an already-inflated account screen layout. bind looks up each child view by
 * resource id in sequence, and every looked-up view is required. It stops at the first missing one
 * and throws a NullPointerException carrying that id's resource name. Otherwise it passes
 * everything to the private constructor, which fills the public final fields. The root is exposed
 * both through getRoot and through the rootContainer field.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

/**
 * 账号绑定页面布局的视图绑定
 */
public final class ActivityAccountBindBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout accountSecurityLayout;

  @NonNull
  public final ConstraintLayout boundWechatLayout;

  /**
   * Not a child lookup: bind casts the root view itself, so this is the same object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout rootContainer;

  /**
   * A ConstraintLayout Group, which holds no children of its own. Changing its visibility applies
   * to the views it references in the layout.
   */
  @NonNull
  public final Group groupWechatAccount;

  @NonNull
  public final ImageView logoutIcon;

  @NonNull
  public final ImageView wechatLogoIcon;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView logoutDescText;

  @NonNull
  public final TextView logoutText;

  @NonNull
  public final TextView phoneNumText;

  @NonNull
  public final TextView phoneTitleText;

  @NonNull
  public final TextView securityTitleText;

  @NonNull
  public final TextView thirdTitleText;

  @NonNull
  public final TextView wechatBoundText;

  /**
   * Named after its layout id tv_third_wechat_name rather than like its neighbours; the
   * constructor fills it from the parameter wechatNameText.
   */
  @NonNull
  public final TextView tvThirdWechatName;

  @NonNull
  public final TextView wechatTitleText;

  @NonNull
  public final TextView accountTitleText;

  /**
   * Takes logoutText before logoutDescText, and accountTitleText after securityTitleText, unlike
   * the field declarations. Ten TextView parameters and three ConstraintLayout parameters sit side
   * by side. bind must pass arguments in exactly this order, or views get swapped without any
   * compile error.
   */
  private ActivityAccountBindBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout accountSecurityLayout,
      @NonNull ConstraintLayout boundWechatLayout, @NonNull ConstraintLayout rootContainer,
      @NonNull Group wechatAccountGroup, @NonNull ImageView logoutIcon,
      @NonNull ImageView wechatLogoIcon, @NonNull Toolbar toolbar, @NonNull TextView logoutText,
      @NonNull TextView logoutDescText, @NonNull TextView securityTitleText,
      @NonNull TextView accountTitleText, @NonNull TextView phoneNumText,
      @NonNull TextView phoneTitleText, @NonNull TextView thirdTitleText,
      @NonNull TextView wechatBoundText, @NonNull TextView wechatNameText,
      @NonNull TextView wechatTitleText) {
    this.rootView = rootView;
    this.accountSecurityLayout = accountSecurityLayout;
    this.boundWechatLayout = boundWechatLayout;
    this.rootContainer = rootContainer;
    this.groupWechatAccount = wechatAccountGroup;
    this.logoutIcon = logoutIcon;
    this.wechatLogoIcon = wechatLogoIcon;
    this.toolbar = toolbar;
    this.logoutText = logoutText;
    this.logoutDescText = logoutDescText;
    this.securityTitleText = securityTitleText;
    this.accountTitleText = accountTitleText;
    this.phoneNumText = phoneNumText;
    this.phoneTitleText = phoneTitleText;
    this.thirdTitleText = thirdTitleText;
    this.wechatBoundText = wechatBoundText;
    this.tvThirdWechatName = wechatNameText;
    this.wechatTitleText = wechatTitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Takes a view already inflated from the layout, since no inflate method exists here. Lookups
   * search the root's children in the order the constructor needs them.
   */
  @NonNull
  public static ActivityAccountBindBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block with id naming the view that was missing.
    // That skips the return, so the code after the block runs only on failure.
    missingId: {
      id = R.id.cl_account_security;
      ConstraintLayout accountSecurityLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountSecurityLayout == null) {
        break missingId;
      }

      id = R.id.cl_bound_wechat;
      ConstraintLayout boundWechatLayout = ViewBindings.findChildViewById(rootView, id);
      if (boundWechatLayout == null) {
        break missingId;
      }

      // This cast sits between lookups. A root of the wrong type throws ClassCastException here,
      // before the later views are even checked, instead of producing the missing-view error.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.group_wechat_account;
      Group wechatAccountGroup = ViewBindings.findChildViewById(rootView, id);
      if (wechatAccountGroup == null) {
        break missingId;
      }

      id = R.id.iv_account_logout;
      ImageView logoutIcon = ViewBindings.findChildViewById(rootView, id);
      if (logoutIcon == null) {
        break missingId;
      }

      id = R.id.iv_third_wechat_logo;
      ImageView wechatLogoIcon = ViewBindings.findChildViewById(rootView, id);
      if (wechatLogoIcon == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_account_logout;
      TextView logoutText = ViewBindings.findChildViewById(rootView, id);
      if (logoutText == null) {
        break missingId;
      }

      id = R.id.tv_account_logout_desc;
      TextView logoutDescText = ViewBindings.findChildViewById(rootView, id);
      if (logoutDescText == null) {
        break missingId;
      }

      id = R.id.tv_account_security_title;
      TextView securityTitleText = ViewBindings.findChildViewById(rootView, id);
      if (securityTitleText == null) {
        break missingId;
      }

      id = R.id.tv_account_title;
      TextView accountTitleText = ViewBindings.findChildViewById(rootView, id);
      if (accountTitleText == null) {
        break missingId;
      }

      id = R.id.tv_phone_num;
      TextView phoneNumText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumText == null) {
        break missingId;
      }

      id = R.id.tv_phone_title;
      TextView phoneTitleText = ViewBindings.findChildViewById(rootView, id);
      if (phoneTitleText == null) {
        break missingId;
      }

      id = R.id.tv_third_title;
      TextView thirdTitleText = ViewBindings.findChildViewById(rootView, id);
      if (thirdTitleText == null) {
        break missingId;
      }

      id = R.id.tv_third_wechat_bound;
      TextView wechatBoundText = ViewBindings.findChildViewById(rootView, id);
      if (wechatBoundText == null) {
        break missingId;
      }

      id = R.id.tv_third_wechat_name;
      TextView wechatNameText = ViewBindings.findChildViewById(rootView, id);
      if (wechatNameText == null) {
        break missingId;
      }

      id = R.id.tv_third_wechat_title;
      TextView wechatTitleText = ViewBindings.findChildViewById(rootView, id);
      if (wechatTitleText == null) {
        break missingId;
      }

      // The root is cast a second time for the private rootView field; it yields the same object
      // already stored as rootContainer.
      return new ActivityAccountBindBinding((ConstraintLayout) rootView, accountSecurityLayout,
          boundWechatLayout, rootContainer, wechatAccountGroup, logoutIcon, wechatLogoIcon, toolbar,
          logoutText, logoutDescText, securityTitleText, accountTitleText, phoneNumText,
          phoneTitleText, thirdTitleText, wechatBoundText, wechatNameText, wechatTitleText);
    }
    // Reached only through a break. getResourceName converts the failing id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
