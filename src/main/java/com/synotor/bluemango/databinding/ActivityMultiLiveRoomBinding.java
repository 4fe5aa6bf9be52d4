/*
 * Binds the multi-participant live room screen under a ConstraintLayout root. bind performs eleven
 * required lookups in a fixed order. Three of the views found are wrapped right away by their own
 * bind methods, so their fields hold nested binding objects rather than raw views. The root is
 * stored a second time as contentLayout. The first missing view stops binding with a
 * NullPointerException naming it.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.view.NonSlidingViewPager;
import com.synotor.bluemango.ui.view.VideoChatIndicator;

public final class ActivityMultiLiveRoomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding, not a view. Its inner views are reached through this object.
   */
  @NonNull
  public final ViewVideoChatBottomLayoutBinding bottomLayout;

  @NonNull
  public final Chronometer chronometer;

  /**
   * The same object as the private root, because bind fills both from rootView.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final LayoutIncludeClassHostBeLateBinding hostBeLateLayout;

  @NonNull
  public final VideoChatIndicator indicator;

  @NonNull
  public final LinearLayout llHandsUp;

  /**
   * Despite the name, this is a nested binding built from the view found under the toolbar ID, not
   * a Toolbar widget.
   */
  @NonNull
  public final ViewVideoChatToolbarBinding toolbar;

  @NonNull
  public final TextView tvSetFocus;

  /**
   * Filled from the view whose ID is view.
   */
  @NonNull
  public final View overlay;

  @NonNull
  public final NonSlidingViewPager viewPager;

  /**
   * Arguments map to fields by position. The three nested bindings sit at the second, seventh and
   * tenth places, and the parameter types tell them apart.
   */
  private ActivityMultiLiveRoomBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewVideoChatBottomLayoutBinding bottomLayout, @NonNull Chronometer chronometer,
      @NonNull ConstraintLayout contentLayout, @NonNull FragmentContainerView fragmentContainer,
      @NonNull Guideline guideline, @NonNull LayoutIncludeClassHostBeLateBinding hostBeLateLayout,
      @NonNull VideoChatIndicator indicator, @NonNull LinearLayout handsUpLayout,
      @NonNull ViewVideoChatToolbarBinding toolbarLayout, @NonNull TextView setFocusText,
      @NonNull View overlay, @NonNull NonSlidingViewPager viewPager) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.chronometer = chronometer;
    this.contentLayout = contentLayout;
    this.fragmentContainer = fragmentContainer;
    this.guideline = guideline;
    this.hostBeLateLayout = hostBeLateLayout;
    this.indicator = indicator;
    this.llHandsUp = handsUpLayout;
    this.toolbar = toolbarLayout;
    this.tvSetFocus = setFocusText;
    this.overlay = overlay;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup stores its ID in id before the null check, so after a break id names the failing
   * view. Example: if chronometer is found but fragment_container is absent, the message names
   * fragment_container, and no lookups after it run.
   */
  @NonNull
  public static ActivityMultiLiveRoomBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomLayout;
      View bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }
      // The nested binding is built right after its view is confirmed non-null and before the next
      // lookup. A missing include therefore stops binding before the nested bind is ever called.
      ViewVideoChatBottomLayoutBinding binding_bottomLayout = ViewVideoChatBottomLayoutBinding.bind(bottomLayout);

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      // The root is taken by cast instead of lookup, since findChildViewById searches below it. A
      // root that is not a ConstraintLayout throws ClassCastException here, after the first two
      // lookups have run.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.include_host_be_late;
      View hostBeLateLayout = ViewBindings.findChildViewById(rootView, id);
      if (hostBeLateLayout == null) {
        break missingId;
      }
      // Built the same way as the bottom layout's nested binding: wrap the view only once it is
      // known to exist.
      LayoutIncludeClassHostBeLateBinding binding_hostBeLateLayout = LayoutIncludeClassHostBeLateBinding.bind(hostBeLateLayout);

      id = R.id.indicator;
      VideoChatIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.llHandsUp;
      LinearLayout handsUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (handsUpLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // The found view is stored only as this nested binding. The activity gets no direct
      // reference to the raw toolbar view.
      ViewVideoChatToolbarBinding binding_toolbarLayout = ViewVideoChatToolbarBinding.bind(toolbarLayout);

      id = R.id.tvSetFocus;
      TextView setFocusText = ViewBindings.findChildViewById(rootView, id);
      if (setFocusText == null) {
        break missingId;
      }

      id = R.id.view;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.viewPager;
      NonSlidingViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Passes the three nested bindings, not the raw views, in their constructor positions.
      return new ActivityMultiLiveRoomBinding((ConstraintLayout) rootView, binding_bottomLayout,
          chronometer, contentLayout, fragmentContainer, guideline, binding_hostBeLateLayout,
          indicator, handsUpLayout, binding_toolbarLayout, setFocusText, overlay, viewPager);
    }
    // Reached only after a break. getResourceName turns the stored numeric ID into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
