/*
 * Holds typed references to the views of the splash layout so callers can reach them without their
 * own id lookups. The static bind method walks a view tree rooted at a ConstraintLayout, finds
 * thirteen required children by resource id in a fixed order, and hands them to the private
 * constructor, which stores each in a final field. If any child is absent, bind stops at the first
 * missing id and throws, so it never returns a partly filled binding.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.synotor.bluemango.android.R;

/**
 * @noinspection ALL
 */
public final class ActivitySplashBinding implements ViewBinding {
  /**
   * The view passed to bind. getRoot returns it, and rootLayout refers to the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout flSplashBackground;

  @NonNull
  public final Group gpIndicator;

  @NonNull
  public final Space indicatorCenter;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final TextView tvNext;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView tvSplashGuideEnter;

  /**
   * Filled from the view with id vDragIndicator, so the field name differs from the id.
   */
  @NonNull
  public final View dragIndicator;

  @NonNull
  public final View vSplashPageControl1;

  @NonNull
  public final View vSplashPageControl2;

  @NonNull
  public final View vSplashPageControl3;

  @NonNull
  public final View vSplashPageControl4;

  /**
   * Filled from the view with id vp_guide, so searching the layout for the field name will not
   * find it.
   */
  @NonNull
  public final ViewPager2 guidePager;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull FrameLayout flSplashBackground,
      @NonNull Group gpIndicator, @NonNull Space indicatorCenter, @NonNull ImageView ivBg,
      @NonNull TextView tvNext, @NonNull TextView tvSkip, @NonNull TextView tvSplashGuideEnter,
      @NonNull View vDragIndicator, @NonNull View vSplashPageControl1,
      @NonNull View vSplashPageControl2, @NonNull View vSplashPageControl3,
      @NonNull View vSplashPageControl4, @NonNull ViewPager2 vpGuide) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.flSplashBackground = flSplashBackground;
    this.gpIndicator = gpIndicator;
    this.indicatorCenter = indicatorCenter;
    this.ivBg = ivBg;
    this.tvNext = tvNext;
    this.tvSkip = tvSkip;
    this.tvSplashGuideEnter = tvSplashGuideEnter;
    this.dragIndicator = vDragIndicator;
    this.vSplashPageControl1 = vSplashPageControl1;
    this.vSplashPageControl2 = vSplashPageControl2;
    this.vSplashPageControl3 = vSplashPageControl3;
    this.vSplashPageControl4 = vSplashPageControl4;
    this.guidePager = vpGuide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. After a break it still names the view that was not
    // found, which the error message below reports.
    int id;
    missingId: {
      // The root itself becomes rootLayout, so a root that is not a ConstraintLayout fails here
      // with a ClassCastException before any child lookup.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.fl_splash_background;
      // Lookups run in a fixed order and each null breaks out at once, so when several views are
      // missing only the first one in this order is reported.
      FrameLayout flSplashBackground = ViewBindings.findChildViewById(rootView, id);
      if (flSplashBackground == null) {
        break missingId;
      }

      id = R.id.gpIndicator;
      Group gpIndicator = ViewBindings.findChildViewById(rootView, id);
      if (gpIndicator == null) {
        break missingId;
      }

      id = R.id.indicator_center;
      Space indicatorCenter = ViewBindings.findChildViewById(rootView, id);
      if (indicatorCenter == null) {
        break missingId;
      }

      id = R.id.iv_bg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.tv_next;
      TextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tv_skip;
      TextView tvSkip = ViewBindings.findChildViewById(rootView, id);
      if (tvSkip == null) {
        break missingId;
      }

      id = R.id.tv_splash_guide_enter;
      TextView tvSplashGuideEnter = ViewBindings.findChildViewById(rootView, id);
      if (tvSplashGuideEnter == null) {
        break missingId;
      }

      id = R.id.vDragIndicator;
      View vDragIndicator = ViewBindings.findChildViewById(rootView, id);
      if (vDragIndicator == null) {
        break missingId;
      }

      id = R.id.v_splash_page_control1;
      View vSplashPageControl1 = ViewBindings.findChildViewById(rootView, id);
      if (vSplashPageControl1 == null) {
        break missingId;
      }

      id = R.id.v_splash_page_control2;
      View vSplashPageControl2 = ViewBindings.findChildViewById(rootView, id);
      if (vSplashPageControl2 == null) {
        break missingId;
      }

      id = R.id.v_splash_page_control3;
      View vSplashPageControl3 = ViewBindings.findChildViewById(rootView, id);
      if (vSplashPageControl3 == null) {
        break missingId;
      }

      id = R.id.v_splash_page_control4;
      View vSplashPageControl4 = ViewBindings.findChildViewById(rootView, id);
      if (vSplashPageControl4 == null) {
        break missingId;
      }

      id = R.id.vp_guide;
      ViewPager2 vpGuide = ViewBindings.findChildViewById(rootView, id);
      if (vpGuide == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The root is cast again and passed as
      // both rootView and rootLayout.
      return new ActivitySplashBinding((ConstraintLayout) rootView, rootLayout, flSplashBackground,
          gpIndicator, indicatorCenter, ivBg, tvNext, tvSkip, tvSplashGuideEnter, vDragIndicator,
          vSplashPageControl1, vSplashPageControl2, vSplashPageControl3, vSplashPageControl4,
          vpGuide);
    }
    // getResourceName turns the numeric id into its full resource name in package:type/entry form.
    // If tv_next was the lookup that returned null, the four views before it were found and the
    // name ends in id/tv_next.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers of bind never receive a binding with
    // absent views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
