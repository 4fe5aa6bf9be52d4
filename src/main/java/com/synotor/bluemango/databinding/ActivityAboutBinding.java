/*
 * Binds the views of an already-inflated screen layout. bind searches the children of the root
 * view for each resource id in a fixed sequence and passes the results to the private constructor,
 * which stores them in public final fields for screen code to read. Every looked-up view except
 * about_content is required. The first missing required view ends binding with a
 * NullPointerException naming its id. getRoot hands back the root, cast to LinearLayout.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.synotor.bluemango.android.R;

/**
 * Every field is final and assigned once in the constructor, so a binding only reflects the views
 * found when bind ran; a re-inflated layout needs a fresh bind call.
 */
public final class ActivityAboutBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; typed LinearLayout because bind casts the root to
   * that type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only field that may be null: bind stores whatever its lookup returned without a check, so
   * callers must test it before use.
   */
  @Nullable
  public final LinearLayout aboutContent;

  @NonNull
  public final ImageButton apiPresetButton;

  @NonNull
  public final ImageButton webPresetButton;

  @NonNull
  public final RoundedImageView appIcon;

  @NonNull
  public final ImageView checkUpdateArrow;

  @NonNull
  public final FrameLayout layoutCheckUpdate;

  @NonNull
  public final LinearLayout devOptionsLayout;

  @NonNull
  public final LinearLayout settingCardLayout;

  @NonNull
  public final SwitchCompat customApiSwitch;

  @NonNull
  public final SwitchCompat customWebSwitch;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView andLabel;

  @NonNull
  public final TextView appInfoText;

  @NonNull
  public final TextView appLatestVersionText;

  @NonNull
  public final TextView appVersionText;

  @NonNull
  public final TextView corporationText;

  @NonNull
  public final TextView icpInfoText;

  @NonNull
  public final TextView privacyAndTermsText;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final TextView termsOfServiceText;

  @NonNull
  public final TextView tvToEvaluate;

  @NonNull
  public final TextView webResourceVersionText;

  /**
   * Filled from the constructor parameter customApiUrlInput. Field and parameter names also differ
   * for etCustomWebUrl, layoutCheckUpdate, tvPrivacyPolicy and tvToEvaluate, so match fields to
   * arguments by position, not by name, when editing.
   */
  @NonNull
  public final EditText etCustomApiUrl;

  @NonNull
  public final EditText etCustomWebUrl;

  /**
   * Parameter order matches neither the field order nor the layout. Many neighbouring parameters
   * share a type, including eleven TextViews in a row from andLabel on. A swapped argument in bind
   * still compiles and silently wires the wrong view, so bind's call must keep exactly this
   * sequence.
   */
  private ActivityAboutBinding(@NonNull LinearLayout rootView, @Nullable LinearLayout aboutContent,
      @NonNull ImageButton apiPresetButton, @NonNull ImageButton webPresetButton,
      @NonNull EditText customApiUrlInput, @NonNull EditText customWebUrlInput,
      @NonNull RoundedImageView appIcon, @NonNull ImageView checkUpdateArrow,
      @NonNull FrameLayout checkUpdateLayout, @NonNull LinearLayout devOptionsLayout,
      @NonNull LinearLayout settingCardLayout, @NonNull SwitchCompat customApiSwitch,
      @NonNull SwitchCompat customWebSwitch, @NonNull Toolbar toolbar, @NonNull TextView andLabel,
      @NonNull TextView appInfoText, @NonNull TextView appLatestVersionText,
      @NonNull TextView appVersionText, @NonNull TextView corporationText,
      @NonNull TextView icpInfoText, @NonNull TextView privacyAndTermsText,
      @NonNull TextView privacyPolicyText, @NonNull TextView termsOfServiceText,
      @NonNull TextView toEvaluateText, @NonNull TextView webResourceVersionText) {
    this.rootView = rootView;
    this.aboutContent = aboutContent;
    this.apiPresetButton = apiPresetButton;
    this.webPresetButton = webPresetButton;
    this.etCustomApiUrl = customApiUrlInput;
    this.etCustomWebUrl = customWebUrlInput;
    this.appIcon = appIcon;
    this.checkUpdateArrow = checkUpdateArrow;
    this.layoutCheckUpdate = checkUpdateLayout;
    this.devOptionsLayout = devOptionsLayout;
    this.settingCardLayout = settingCardLayout;
    this.customApiSwitch = customApiSwitch;
    this.customWebSwitch = customWebSwitch;
    this.toolbar = toolbar;
    this.andLabel = andLabel;
    this.appInfoText = appInfoText;
    this.appLatestVersionText = appLatestVersionText;
    this.appVersionText = appVersionText;
    this.corporationText = corporationText;
    this.icpInfoText = icpInfoText;
    this.privacyAndTermsText = privacyAndTermsText;
    this.tvPrivacyPolicy = privacyPolicyText;
    this.termsOfServiceText = termsOfServiceText;
    this.tvToEvaluate = toEvaluateText;
    this.webResourceVersionText = webResourceVersionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Takes a view already inflated from the layout; the class offers no inflate method. Lookups
   * search the root's children, so the root itself never matches an id.
   */
  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed required lookup breaks out of this labeled block with id still holding the
    // failing resource id. That skips the return, so control reaches the code after the block only
    // on failure.
    missingId: {
      // Optional view: may be absent in some layout variants.
      LinearLayout aboutContent = ViewBindings.findChildViewById(rootView, R.id.about_content);

      // From here on, each lookup sets id before searching. The about_content lookup leaves id
      // untouched and has no break, so its absence is never reported.
      id = R.id.btnApiPreset;
      ImageButton apiPresetButton = ViewBindings.findChildViewById(rootView, id);
      if (apiPresetButton == null) {
        break missingId;
      }

      id = R.id.btnWebPreset;
      ImageButton webPresetButton = ViewBindings.findChildViewById(rootView, id);
      if (webPresetButton == null) {
        break missingId;
      }

      id = R.id.etCustomApiUrl;
      EditText customApiUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (customApiUrlInput == null) {
        break missingId;
      }

      id = R.id.etCustomWebUrl;
      EditText customWebUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (customWebUrlInput == null) {
        break missingId;
      }

      id = R.id.ivAppIcon;
      RoundedImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.ivCheckUpdateArrow;
      ImageView checkUpdateArrow = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateArrow == null) {
        break missingId;
      }

      id = R.id.layoutCheckUpdate;
      FrameLayout checkUpdateLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateLayout == null) {
        break missingId;
      }

      id = R.id.layoutDevOptions;
      LinearLayout devOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (devOptionsLayout == null) {
        break missingId;
      }

      id = R.id.layoutSettingCard;
      LinearLayout settingCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingCardLayout == null) {
        break missingId;
      }

      id = R.id.switchCustomApi;
      SwitchCompat customApiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (customApiSwitch == null) {
        break missingId;
      }

      id = R.id.switchCustomWeb;
      SwitchCompat customWebSwitch = ViewBindings.findChildViewById(rootView, id);
      if (customWebSwitch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_and;
      TextView andLabel = ViewBindings.findChildViewById(rootView, id);
      if (andLabel == null) {
        break missingId;
      }

      id = R.id.tvAppInfo;
      TextView appInfoText = ViewBindings.findChildViewById(rootView, id);
      if (appInfoText == null) {
        break missingId;
      }

      id = R.id.tvAppLatestVersion;
      TextView appLatestVersionText = ViewBindings.findChildViewById(rootView, id);
      if (appLatestVersionText == null) {
        break missingId;
      }

      id = R.id.tvAppVersion;
      TextView appVersionText = ViewBindings.findChildViewById(rootView, id);
      if (appVersionText == null) {
        break missingId;
      }

      id = R.id.tv_corporation;
      TextView corporationText = ViewBindings.findChildViewById(rootView, id);
      if (corporationText == null) {
        break missingId;
      }

      id = R.id.tv_icp_info;
      TextView icpInfoText = ViewBindings.findChildViewById(rootView, id);
      if (icpInfoText == null) {
        break missingId;
      }

      id = R.id.tvPrivacyAndTerms;
      TextView privacyAndTermsText = ViewBindings.findChildViewById(rootView, id);
      if (privacyAndTermsText == null) {
        break missingId;
      }

      id = R.id.tvPrivacyPolicy;
      TextView privacyPolicyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      id = R.id.tvTermsOfService;
      TextView termsOfServiceText = ViewBindings.findChildViewById(rootView, id);
      if (termsOfServiceText == null) {
        break missingId;
      }

      id = R.id.tvToEvaluate;
      TextView toEvaluateText = ViewBindings.findChildViewById(rootView, id);
      if (toEvaluateText == null) {
        break missingId;
      }

      id = R.id.tvWebResourceVersion;
      TextView webResourceVersionText = ViewBindings.findChildViewById(rootView, id);
      if (webResourceVersionText == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root that is not a LinearLayout throws
      // ClassCastException here, after every child lookup has already succeeded.
      return new ActivityAboutBinding((LinearLayout) rootView, aboutContent, apiPresetButton,
          webPresetButton, customApiUrlInput, customWebUrlInput, appIcon, checkUpdateArrow,
          checkUpdateLayout, devOptionsLayout, settingCardLayout, customApiSwitch, customWebSwitch,
          toolbar, andLabel, appInfoText, appLatestVersionText, appVersionText, corporationText,
          icpInfoText, privacyAndTermsText, privacyPolicyText, termsOfServiceText, toEvaluateText,
          webResourceVersionText);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so a missing toolbar gives a message ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it propagates to whoever called bind. A layout edit that drops or renames a
    // required id fails here at bind time rather than later at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
