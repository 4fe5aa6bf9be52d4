/*
 * Binds the main screen's ConstraintLayout root and three required children: a TabLayout, a
 * divider View and a ViewPager2. bind looks them up in order and throws a NullPointerException
 * naming the first one missing.
 */
package com.synotor.bluemango.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.synotor.bluemango.android.R;

/**
 * Binding for the main screen. mainContainer and the private root are the same ConstraintLayout.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout bottomNavigationView;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final View divider;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Parameters map to fields by position. contentLayout is stored as mainContainer.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout bottomNavigationView, @NonNull ConstraintLayout contentLayout,
      @NonNull View divider, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bottomNavigationView = bottomNavigationView;
    this.mainContainer = contentLayout;
    this.divider = divider;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The id variable is set before each lookup, so a break out of missingId leaves the failing ID
   * there. The cast in the middle does not touch id.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_navigation_view;
      TabLayout bottomNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationView == null) {
        break missingId;
      }

      // This cast runs after the tab lookup has succeeded. A root that is not a ConstraintLayout
      // therefore throws ClassCastException here, but only when bottom_navigation_view was found
      // first.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The same rootView object is passed twice, once as root and once as contentLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomNavigationView,
          contentLayout, divider, viewPager);
    }
    // Reached only after a break. The message gives the full resource name of the missing view's
    // ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
