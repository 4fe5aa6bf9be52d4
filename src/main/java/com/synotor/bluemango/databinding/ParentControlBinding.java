/*
 * Gathers the fourteen child views of the parent control screen into one object built from an
 * existing root: the level area, the control switch and its row, the discovery list, the toolbar,
 * the level texts and a hover view. bind searches each id in turn, stops at the first missing one
 * and throws with its name. On success the private constructor stores every view in a final field.
 * There is no inflate method, so callers inflate the layout themselves and pass its root to bind.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class ParentControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout changeLevelLayout;

  /**
   * Filled from R.id.cl_level_parent, not from a second cl_change_level. Both this field and
   * changeLevelLayout are ConstraintLayouts, so mixing the two up still compiles.
   */
  @NonNull
  public final ConstraintLayout changeLevelLayout2;

  @NonNull
  public final ImageView changeLevelIcon;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final SwitchCompat controlSwitch;

  @NonNull
  public final TextView controlSwitchTitle;

  @NonNull
  public final RelativeLayout controlSwitchLayout;

  @NonNull
  public final RecyclerView discoveryPartList;

  /**
   * The view at R.id.toolbar must be an androidx.appcompat Toolbar or a subclass of it. A view of
   * another class fails with ClassCastException when bind assigns it.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView currentLevelText;

  @NonNull
  public final TextView currentLevelTitle;

  @NonNull
  public final TextView tvDiscoveryPartDesc;

  @NonNull
  public final TextView tvDiscoveryPartTitle;

  /**
   * Typed as plain View, so any view class at R.id.view_hover satisfies bind.
   */
  @NonNull
  public final View viewHover;

  /**
   * The parameters tvCurrentLevel and tvCurrentLevelTitle land in currentLevelText and
   * currentLevelTitle. Keep this in mind when matching those fields back to their ids.
   */
  private ParentControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout changeLevelLayout, @NonNull ConstraintLayout changeLevelLayout2,
      @NonNull ImageView changeLevelIcon, @NonNull ConstraintLayout contentLayout,
      @NonNull SwitchCompat controlSwitch, @NonNull TextView controlSwitchTitle,
      @NonNull RelativeLayout controlSwitchLayout, @NonNull RecyclerView discoveryPartList,
      @NonNull Toolbar toolbar, @NonNull TextView tvCurrentLevel,
      @NonNull TextView tvCurrentLevelTitle, @NonNull TextView tvDiscoveryPartDesc,
      @NonNull TextView tvDiscoveryPartTitle, @NonNull View viewHover) {
    this.rootView = rootView;
    this.changeLevelLayout = changeLevelLayout;
    this.changeLevelLayout2 = changeLevelLayout2;
    this.changeLevelIcon = changeLevelIcon;
    this.contentLayout = contentLayout;
    this.controlSwitch = controlSwitch;
    this.controlSwitchTitle = controlSwitchTitle;
    this.controlSwitchLayout = controlSwitchLayout;
    this.discoveryPartList = discoveryPartList;
    this.toolbar = toolbar;
    this.currentLevelText = tvCurrentLevel;
    this.currentLevelTitle = tvCurrentLevelTitle;
    this.tvDiscoveryPartDesc = tvDiscoveryPartDesc;
    this.tvDiscoveryPartTitle = tvDiscoveryPartTitle;
    this.viewHover = viewHover;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentControlBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookup order follows the constructor's argument order. When several ids are absent, the
      // exception names the first in this sequence; for example, cl_change_level is reported
      // before view_hover.
      id = R.id.cl_change_level;
      ConstraintLayout changeLevelLayout = ViewBindings.findChildViewById(rootView, id);
      if (changeLevelLayout == null) {
        break missingId;
      }

      id = R.id.cl_level_parent;
      ConstraintLayout changeLevelLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (changeLevelLayout2 == null) {
        break missingId;
      }

      id = R.id.iv_change_level;
      ImageView changeLevelIcon = ViewBindings.findChildViewById(rootView, id);
      if (changeLevelIcon == null) {
        break missingId;
      }

      id = R.id.layout_content;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.parent_control_switch;
      // A SwitchCompat is expected here. A plain android Switch at this id is not one, so the
      // assignment would fail with ClassCastException rather than the missing-view message.
      SwitchCompat controlSwitch = ViewBindings.findChildViewById(rootView, id);
      if (controlSwitch == null) {
        break missingId;
      }

      id = R.id.parent_control_switch_title;
      TextView controlSwitchTitle = ViewBindings.findChildViewById(rootView, id);
      if (controlSwitchTitle == null) {
        break missingId;
      }

      id = R.id.rl_parent_control_switch;
      RelativeLayout controlSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlSwitchLayout == null) {
        break missingId;
      }

      id = R.id.rv_discovery_part_control;
      RecyclerView discoveryPartList = ViewBindings.findChildViewById(rootView, id);
      if (discoveryPartList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_current_level;
      TextView tvCurrentLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentLevel == null) {
        break missingId;
      }

      id = R.id.tv_current_level_title;
      TextView tvCurrentLevelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentLevelTitle == null) {
        break missingId;
      }

      id = R.id.tv_discovery_part_desc;
      TextView tvDiscoveryPartDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryPartDesc == null) {
        break missingId;
      }

      id = R.id.tv_discovery_part_title;
      TextView tvDiscoveryPartTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryPartTitle == null) {
        break missingId;
      }

      id = R.id.view_hover;
      View viewHover = ViewBindings.findChildViewById(rootView, id);
      if (viewHover == null) {
        break missingId;
      }

      // The root itself is cast, not looked up, so it never appears in the missing-view message. A
      // root that is not a ConstraintLayout throws ClassCastException.
      return new ParentControlBinding((ConstraintLayout) rootView, changeLevelLayout,
          changeLevelLayout2, changeLevelIcon, contentLayout, controlSwitch, controlSwitchTitle,
          controlSwitchLayout, discoveryPartList, toolbar, tvCurrentLevel, tvCurrentLevelTitle,
          tvDiscoveryPartDesc, tvDiscoveryPartTitle, viewHover);
    }
    // Only the break statements reach this point, with id still holding the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
