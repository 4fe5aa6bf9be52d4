/*
 * Wraps the settings screen's layout. `bind` looks up dozens of required views under a
 * `ConstraintLayout` root, one id at a time, and fails with an exception naming the first id that
 * is absent. On success, the private constructor copies every found view into a final public
 * field. Callers then reach each row, label, switch and the toolbar through those fields, and the
 * root through `getRoot`. The root is cast before any lookup, and the same cast object also fills
 * the `container` field. Many field names differ from their ids, so the pairs are noted below.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 设置页面
 */
public final class ActivitySettingBinding implements ViewBinding {
  /**
   * Always the same object as `container`, because `bind` passes the one cast root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under `R.id.ll_about`.
   */
  @NonNull
  public final LinearLayout aboutContainer;

  @NonNull
  public final TextView aboutText;

  @NonNull
  public final LinearLayout accountBoundContainer;

  @NonNull
  public final TextView tvAccountBound;

  @NonNull
  public final LinearLayout apiTestContainer;

  /**
   * Found under `R.id.flApiTest`. It pairs with `apiTestContainer` (`llApiTestContainer`) and
   * `switchUseApiTest`, which are checked separately, so each one must exist.
   */
  @NonNull
  public final FrameLayout flApiTest;

  @NonNull
  public final LinearLayout llClockInContainer;

  @NonNull
  public final RelativeLayout clockInLayout;

  @NonNull
  public final TextView clockInText;

  /**
   * Found under `R.id.rlColorBlind`, which is separate from `llColorBlindContainer`
   * (`R.id.llColorBlindContainer`). Both must be present for `bind` to succeed.
   */
  @NonNull
  public final RelativeLayout rlColorBlind;

  @NonNull
  public final LinearLayout llColorBlindContainer;

  @NonNull
  public final TextView colorBlindText;

  @NonNull
  public final TextView colorBlindHintText;

  @NonNull
  public final LinearLayout debugContainer;

  @NonNull
  public final TextView debugText;

  @NonNull
  public final LinearLayout deviceManagementContainer;

  @NonNull
  public final TextView tvDeviceManagement;

  @NonNull
  public final LinearLayout llIndividuationContainer;

  @NonNull
  public final TextView individuationText;

  /**
   * Found under `R.id.fl_individuation`. The matching switch is `R.id.switch_individuation` and
   * the label is `R.id.tv_individuation`.
   */
  @NonNull
  public final FrameLayout individuationFrame;

  /**
   * Not looked up by id. `bind` fills it with the root itself, so it is the same view that
   * `getRoot` returns.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout llLanguagesContainer;

  @NonNull
  public final TextView tvLanguages;

  /**
   * Found under `R.id.ll_live_room`, whose label field is `tvLiveRoomSettings`.
   */
  @NonNull
  public final LinearLayout liveRoomContainer;

  @NonNull
  public final TextView tvLessonSharing;

  @NonNull
  public final LinearLayout llLessonSharing;

  @NonNull
  public final TextView tvLiveRoomSettings;

  @NonNull
  public final LinearLayout llLogout;

  @NonNull
  public final TextView tvLogout;

  /**
   * Found under `R.id.layoutAbout`, a `RelativeLayout` distinct from `aboutContainer`
   * (`ll_about`).
   */
  @NonNull
  public final RelativeLayout layoutAbout;

  @NonNull
  public final LinearLayout notificationContainer;

  @NonNull
  public final TextView tvNotificationSettings;

  @NonNull
  public final LinearLayout llParentControl;

  @NonNull
  public final TextView tvParentControl;

  @NonNull
  public final LinearLayout llPaySettings;

  @NonNull
  public final TextView paySettingsText;

  /**
   * Found under `R.id.layoutSetting`. Take care not to confuse it with `settingContainer`, which
   * comes from `R.id.llSetting` and is a `LinearLayout`.
   */
  @NonNull
  public final ConstraintLayout settingLayout;

  /**
   * Found under `R.id.llSetting`.
   */
  @NonNull
  public final LinearLayout settingContainer;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvStorageManage;

  @NonNull
  public final SwitchCompat switchColorBlind;

  /**
   * Found under `R.id.switch_individuation`.
   */
  @NonNull
  public final SwitchCompat switchIndividuation;

  @NonNull
  public final SwitchCompat switchUseApiTest;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView versionAboutText;

  @NonNull
  public final TextView tvVersionAlert;

  /**
   * Found under `R.id.ivVersionRightArrow`, the only `ImageView` the binding requires.
   */
  @NonNull
  public final ImageView versionArrow;

  @NonNull
  public final TextView tvVersionBottom;

  /**
   * All arguments are positional, and many share a type (`LinearLayout` or `TextView`). Swapping
   * two arguments of the same type still compiles but wires the wrong view to a field. The
   * parameter order here, not the lookup order in `bind`, decides which view lands where.
   */
  private ActivitySettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout aboutContainer, @NonNull TextView aboutText,
      @NonNull LinearLayout accountBoundContainer, @NonNull TextView accountBoundText,
      @NonNull LinearLayout apiTestContainer, @NonNull FrameLayout apiTestFrame,
      @NonNull LinearLayout clockInContainer,
      @NonNull RelativeLayout clockInLayout, @NonNull TextView clockInText,
      @NonNull RelativeLayout colorBlindLayout, @NonNull LinearLayout colorBlindContainer,
      @NonNull TextView colorBlindText, @NonNull TextView colorBlindHintText,
      @NonNull LinearLayout debugContainer, @NonNull TextView debugText,
      @NonNull LinearLayout deviceManagementContainer, @NonNull TextView deviceManagementText,
      @NonNull LinearLayout individuationContainer, @NonNull TextView individuationText,
      @NonNull FrameLayout individuationFrame, @NonNull ConstraintLayout container,
      @NonNull LinearLayout languagesContainer, @NonNull TextView languagesText,
      @NonNull LinearLayout liveRoomContainer, @NonNull TextView lessonSharingText,
      @NonNull LinearLayout lessonSharingContainer, @NonNull TextView liveRoomSettingsText,
      @NonNull LinearLayout logoutContainer, @NonNull TextView logoutText,
      @NonNull RelativeLayout aboutLayout, @NonNull LinearLayout notificationContainer,
      @NonNull TextView notificationSettingsText, @NonNull LinearLayout parentControlContainer,
      @NonNull TextView parentControlText, @NonNull LinearLayout paySettingsContainer,
      @NonNull TextView paySettingsText, @NonNull ConstraintLayout settingLayout,
      @NonNull LinearLayout settingContainer, @NonNull NestedScrollView scrollView,
      @NonNull TextView storageManageText, @NonNull SwitchCompat colorBlindSwitch,
      @NonNull SwitchCompat individuationSwitch, @NonNull SwitchCompat useApiTestSwitch,
      @NonNull Toolbar toolbar, @NonNull TextView versionAboutText,
      @NonNull TextView versionAlertText, @NonNull ImageView versionArrow,
      @NonNull TextView versionBottomText) {
    this.rootView = rootView;
    this.aboutContainer = aboutContainer;
    this.aboutText = aboutText;
    this.accountBoundContainer = accountBoundContainer;
    this.tvAccountBound = accountBoundText;
    this.apiTestContainer = apiTestContainer;
    this.flApiTest = apiTestFrame;
    this.llClockInContainer = clockInContainer;
    this.clockInLayout = clockInLayout;
    this.clockInText = clockInText;
    this.rlColorBlind = colorBlindLayout;
    this.llColorBlindContainer = colorBlindContainer;
    this.colorBlindText = colorBlindText;
    this.colorBlindHintText = colorBlindHintText;
    this.debugContainer = debugContainer;
    this.debugText = debugText;
    this.deviceManagementContainer = deviceManagementContainer;
    this.tvDeviceManagement = deviceManagementText;
    this.llIndividuationContainer = individuationContainer;
    this.individuationText = individuationText;
    this.individuationFrame = individuationFrame;
    // Receives the cast root from `bind`, so `container`, `rootView` and `getRoot()` all refer to
    // one object.
    this.container = container;
    this.llLanguagesContainer = languagesContainer;
    this.tvLanguages = languagesText;
    this.liveRoomContainer = liveRoomContainer;
    this.tvLessonSharing = lessonSharingText;
    this.llLessonSharing = lessonSharingContainer;
    this.tvLiveRoomSettings = liveRoomSettingsText;
    this.llLogout = logoutContainer;
    this.tvLogout = logoutText;
    this.layoutAbout = aboutLayout;
    this.notificationContainer = notificationContainer;
    this.tvNotificationSettings = notificationSettingsText;
    this.llParentControl = parentControlContainer;
    this.tvParentControl = parentControlText;
    this.llPaySettings = paySettingsContainer;
    this.paySettingsText = paySettingsText;
    this.settingLayout = settingLayout;
    this.settingContainer = settingContainer;
    this.scrollView = scrollView;
    this.tvStorageManage = storageManageText;
    this.switchColorBlind = colorBlindSwitch;
    this.switchIndividuation = individuationSwitch;
    this.switchUseApiTest = useApiTestSwitch;
    this.toolbar = toolbar;
    this.versionAboutText = versionAboutText;
    this.tvVersionAlert = versionAlertText;
    this.versionArrow = versionArrow;
    this.tvVersionBottom = versionBottomText;
  }

  /**
   * Returns the root passed to `bind`. Every other field holds a view found under this root.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the binding from an inflated settings view. Every lookup must succeed before any object
   * is created, so a partial binding is never returned.
   */
  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    ConstraintLayout container = (ConstraintLayout) rootView;
    // Holds the id of the lookup in progress. When a lookup fails, the `break` leaves this set to
    // the id that was not found, and the code after the block turns it into a resource name.
    int id;
    // Falling out of this block is possible only through a `break`. The successful path returns
    // from inside it, so the throw after it runs only when a view is missing.
    missingId: {
      // The first lookup runs only after the unconditional cast above. For example, a
      // `LinearLayout` root would fail with `ClassCastException` there, before any id is checked.
      id = com.synotor.bluemango.android.R.id.flApiTest;
      FrameLayout apiTestFrame = ViewBindings.findChildViewById(rootView, id);
      if (apiTestFrame == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.fl_individuation;
      FrameLayout individuationFrame = ViewBindings.findChildViewById(rootView, id);
      if (individuationFrame == null) {
        break missingId;
      }

      // The type inferred from the assignment decides the generic return type of
      // `findChildViewById`. A view of another class under this id would fail with a cast error,
      // not the missing-id message.
      id = com.synotor.bluemango.android.R.id.ivVersionRightArrow;
      ImageView versionArrow = ViewBindings.findChildViewById(rootView, id);
      if (versionArrow == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.layoutAbout;
      RelativeLayout aboutLayout = ViewBindings.findChildViewById(rootView, id);
      if (aboutLayout == null) {
        break missingId;
      }

      // This id and `llSetting` below are separate checks, so a layout that defines only one of
      // them fails at whichever comes first in this sequence.
      id = com.synotor.bluemango.android.R.id.layoutSetting;
      ConstraintLayout settingLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingLayout == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.ll_about;
      LinearLayout aboutContainer = ViewBindings.findChildViewById(rootView, id);
      if (aboutContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.llAccountBoundContainer;
      LinearLayout accountBoundContainer = ViewBindings.findChildViewById(rootView, id);
      if (accountBoundContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.llApiTestContainer;
      LinearLayout apiTestContainer = ViewBindings.findChildViewById(rootView, id);
      if (apiTestContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.llClockInContainer;
      LinearLayout clockInContainer = ViewBindings.findChildViewById(rootView, id);
      if (clockInContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.llColorBlindContainer;
      LinearLayout colorBlindContainer = ViewBindings.findChildViewById(rootView, id);
      if (colorBlindContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.ll_debug;
      LinearLayout debugContainer = ViewBindings.findChildViewById(rootView, id);
      if (debugContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.llDeviceManagementContainer;
      LinearLayout deviceManagementContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.llIndividuationContainer;
      LinearLayout individuationContainer = ViewBindings.findChildViewById(rootView, id);
      if (individuationContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.llLanguagesContainer;
      LinearLayout languagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (languagesContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.llLessonSharing;
      LinearLayout lessonSharingContainer = ViewBindings.findChildViewById(rootView, id);
      if (lessonSharingContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.ll_live_room;
      LinearLayout liveRoomContainer = ViewBindings.findChildViewById(rootView, id);
      if (liveRoomContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.ll_logout;
      LinearLayout logoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (logoutContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.llNotificationContainer;
      LinearLayout notificationContainer = ViewBindings.findChildViewById(rootView, id);
      if (notificationContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.ll_parent_control;
      LinearLayout parentControlContainer = ViewBindings.findChildViewById(rootView, id);
      if (parentControlContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.ll_pay_settings;
      LinearLayout paySettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (paySettingsContainer == null) {
        break missingId;
      }

      // Found here and later passed as `settingContainer`.
      id = com.synotor.bluemango.android.R.id.llSetting;
      LinearLayout settingContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.rlClockIn;
      RelativeLayout clockInLayout = ViewBindings.findChildViewById(rootView, id);
      if (clockInLayout == null) {
        break missingId;
      }

      // `rlColorBlind` and `llColorBlindContainer` (checked earlier) are independent lookups.
      // Either being absent stops the bind.
      id = com.synotor.bluemango.android.R.id.rlColorBlind;
      RelativeLayout colorBlindLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorBlindLayout == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The three switches are looked up in sequence: colour blind, individuation, then API test.
      // If all three are absent, only `switchColorBlind` is named in the exception.
      id = com.synotor.bluemango.android.R.id.switchColorBlind;
      SwitchCompat colorBlindSwitch = ViewBindings.findChildViewById(rootView, id);
      if (colorBlindSwitch == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.switch_individuation;
      SwitchCompat individuationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (individuationSwitch == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.switchUseApiTest;
      SwitchCompat useApiTestSwitch = ViewBindings.findChildViewById(rootView, id);
      if (useApiTestSwitch == null) {
        break missingId;
      }

      // The toolbar is checked about midway, so a layout missing both `flApiTest` and `toolbar`
      // reports only `flApiTest`.
      id = com.synotor.bluemango.android.R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvAbout;
      TextView aboutText = ViewBindings.findChildViewById(rootView, id);
      if (aboutText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tv_account_bound;
      TextView accountBoundText = ViewBindings.findChildViewById(rootView, id);
      if (accountBoundText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvClockIn;
      TextView clockInText = ViewBindings.findChildViewById(rootView, id);
      if (clockInText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvColorBlind;
      TextView colorBlindText = ViewBindings.findChildViewById(rootView, id);
      if (colorBlindText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvColorBlindHint;
      TextView colorBlindHintText = ViewBindings.findChildViewById(rootView, id);
      if (colorBlindHintText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvDebug;
      TextView debugText = ViewBindings.findChildViewById(rootView, id);
      if (debugText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvDeviceManagement;
      TextView deviceManagementText = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementText == null) {
        break missingId;
      }

      // Found under `R.id.tv_individuation` and stored in the `individuationText` field.
      id = com.synotor.bluemango.android.R.id.tv_individuation;
      TextView individuationText = ViewBindings.findChildViewById(rootView, id);
      if (individuationText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvLanguages;
      TextView languagesText = ViewBindings.findChildViewById(rootView, id);
      if (languagesText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvLessonSharing;
      TextView lessonSharingText = ViewBindings.findChildViewById(rootView, id);
      if (lessonSharingText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvLiveRoomSettings;
      TextView liveRoomSettingsText = ViewBindings.findChildViewById(rootView, id);
      if (liveRoomSettingsText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvLogout;
      TextView logoutText = ViewBindings.findChildViewById(rootView, id);
      if (logoutText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvNotificationSettings;
      TextView notificationSettingsText = ViewBindings.findChildViewById(rootView, id);
      if (notificationSettingsText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvParentControl;
      TextView parentControlText = ViewBindings.findChildViewById(rootView, id);
      if (parentControlText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvPaySettings;
      TextView paySettingsText = ViewBindings.findChildViewById(rootView, id);
      if (paySettingsText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvStorageManage;
      TextView storageManageText = ViewBindings.findChildViewById(rootView, id);
      if (storageManageText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvVersionAbout;
      TextView versionAboutText = ViewBindings.findChildViewById(rootView, id);
      if (versionAboutText == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tvVersionAlert;
      TextView versionAlertText = ViewBindings.findChildViewById(rootView, id);
      if (versionAlertText == null) {
        break missingId;
      }

      // This is the last lookup. Reaching the line after its check means every id above resolved
      // to a non-null view.
      id = com.synotor.bluemango.android.R.id.tvVersionBottom;
      TextView versionBottomText = ViewBindings.findChildViewById(rootView, id);
      if (versionBottomText == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order, not the lookup order above, so a
      // new view must be added in three places: the lookup, this argument list and the
      // constructor. `container` here is the root cast before the lookups, not a separately found
      // child.
      return new ActivitySettingBinding((ConstraintLayout) rootView, aboutContainer, aboutText,
          accountBoundContainer, accountBoundText, apiTestContainer, apiTestFrame, clockInContainer,
          clockInLayout, clockInText, colorBlindLayout, colorBlindContainer, colorBlindText,
          colorBlindHintText, debugContainer, debugText, deviceManagementContainer,
          deviceManagementText, individuationContainer, individuationText, individuationFrame,
          container, languagesContainer, languagesText, liveRoomContainer, lessonSharingText,
          lessonSharingContainer, liveRoomSettingsText, logoutContainer, logoutText, aboutLayout,
          notificationContainer, notificationSettingsText, parentControlContainer, parentControlText,
          paySettingsContainer, paySettingsText, settingLayout, settingContainer, scrollView,
          storageManageText, colorBlindSwitch, individuationSwitch, useApiTestSwitch, toolbar,
          versionAboutText, versionAlertText, versionArrow, versionBottomText);
    }
    // The `missingId` label and this `missingId` local share a name without conflict, because Java
    // keeps labels and variables in separate namespaces. `id` holds the failed lookup's id, so the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
