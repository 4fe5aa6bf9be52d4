/*
 * Binds the live room settings screen's views to typed final fields. bind looks up ten required
 * children under a ConstraintLayout root, one after another, and passes them to the private
 * constructor. That set is one LinearLayout, two RelativeLayouts, three SwitchCompats, a Toolbar
 * and three TextViews. The first view not found stops binding with a NullPointerException naming
 * it, and views after it are never searched.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class ActivityLiveRoomSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout settingContainer;

  @NonNull
  public final RelativeLayout agcLayout;

  @NonNull
  public final RelativeLayout noiseSuppressLayout;

  @NonNull
  public final SwitchCompat enableDeviceAecSwitch;

  @NonNull
  public final SwitchCompat enableDeviceAgcSwitch;

  @NonNull
  public final SwitchCompat noiseSuppressSwitch;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView agcText;

  @NonNull
  public final TextView enableDeviceAecText;

  @NonNull
  public final TextView noiseSuppressText;

  /**
   * Arguments map to fields purely by position. There are three SwitchCompat and three TextView
   * parameters of the same types, and two RelativeLayouts. Reordering the parameters or the call
   * in bind would compile but attach each switch or label to the wrong field.
   */
  private ActivityLiveRoomSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout settingContainer, @NonNull RelativeLayout agcLayout,
      @NonNull RelativeLayout noiseSuppressLayout, @NonNull SwitchCompat enableDeviceAecSwitch,
      @NonNull SwitchCompat enableDeviceAgcSwitch, @NonNull SwitchCompat noiseSuppressSwitch,
      @NonNull Toolbar toolbar, @NonNull TextView agcText, @NonNull TextView enableDeviceAecText,
      @NonNull TextView noiseSuppressText) {
    this.rootView = rootView;
    this.settingContainer = settingContainer;
    this.agcLayout = agcLayout;
    this.noiseSuppressLayout = noiseSuppressLayout;
    this.enableDeviceAecSwitch = enableDeviceAecSwitch;
    this.enableDeviceAgcSwitch = enableDeviceAgcSwitch;
    this.noiseSuppressSwitch = noiseSuppressSwitch;
    this.toolbar = toolbar;
    this.agcText = agcText;
    this.enableDeviceAecText = enableDeviceAecText;
    this.noiseSuppressText = noiseSuppressText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Every lookup first stores its ID in id, so a break out of missingId leaves the failing ID
   * there for the message. Example: if llSetting through switchEnableDeviceAgc are found but
   * switchNoiseSuppress is not, the sixth check breaks and the message names switchNoiseSuppress.
   */
  @NonNull
  public static ActivityLiveRoomSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.llSetting;
      LinearLayout settingContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingContainer == null) {
        break missingId;
      }

      id = R.id.rlAGC;
      RelativeLayout agcLayout = ViewBindings.findChildViewById(rootView, id);
      if (agcLayout == null) {
        break missingId;
      }

      id = R.id.rlNoiseSuppress;
      RelativeLayout noiseSuppressLayout = ViewBindings.findChildViewById(rootView, id);
      if (noiseSuppressLayout == null) {
        break missingId;
      }

      // The two switch IDs differ only in their last word, so a swap here would still pass the
      // null check but bind the other switch.
      id = R.id.switchEnableDeviceAec;
      SwitchCompat enableDeviceAecSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableDeviceAecSwitch == null) {
        break missingId;
      }

      id = R.id.switchEnableDeviceAgc;
      SwitchCompat enableDeviceAgcSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableDeviceAgcSwitch == null) {
        break missingId;
      }

      id = R.id.switchNoiseSuppress;
      SwitchCompat noiseSuppressSwitch = ViewBindings.findChildViewById(rootView, id);
      if (noiseSuppressSwitch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAGC;
      TextView agcText = ViewBindings.findChildViewById(rootView, id);
      if (agcText == null) {
        break missingId;
      }

      id = R.id.tvEnableDeviceAec;
      TextView enableDeviceAecText = ViewBindings.findChildViewById(rootView, id);
      if (enableDeviceAecText == null) {
        break missingId;
      }

      id = R.id.tvNoiseSuppress;
      TextView noiseSuppressText = ViewBindings.findChildViewById(rootView, id);
      if (noiseSuppressText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout. Arguments follow
      // the constructor's parameter order exactly.
      return new ActivityLiveRoomSettingsBinding((ConstraintLayout) rootView, settingContainer,
          agcLayout, noiseSuppressLayout, enableDeviceAecSwitch, enableDeviceAgcSwitch,
          noiseSuppressSwitch, toolbar, agcText, enableDeviceAecText, noiseSuppressText);
    }
    // Reached only after a break. getResourceName gives the readable name of whichever ID was
    // stored last.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
