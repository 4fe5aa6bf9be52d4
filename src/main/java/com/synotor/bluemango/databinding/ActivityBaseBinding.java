/*
 * Creates and binds the base activity layout. inflate builds the view tree from
 * R.layout.activity_base and hands the root to bind. bind looks up each required child by resource
 * id, stopping at the first missing one with a NullPointerException that names it. The permission
 * request area yields a frame view plus a nested ViewPermissionRequestBinding built from a
 * separate container view. The root is exposed both by getRoot and by rootContainer.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.view.BlingView;
import com.synotor.bluemango.ui.view.ProgressBarView;

/**
 * activity_base 布局的视图绑定：内容容器、刘海区域、权限请求面板、加载进度条等控件。
 */
public final class ActivityBaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BlingView bling;

  @NonNull
  public final ViewStub blackListStub;

  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final FrameLayout flNotch;

  @NonNull
  public final FrameLayout permissionRequestFrame;

  @NonNull
  public final ProgressBarView progressBarView;

  @NonNull
  public final ConstraintLayout rootContainer;

  /**
   * A nested binding rather than a view: bind builds it by calling
   * ViewPermissionRequestBinding.bind on the permission_request_container view.
   */
  @NonNull
  public final ViewPermissionRequestBinding permissionRequestBinding;

  private ActivityBaseBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout contentFrame,
      @NonNull FrameLayout notchFrame, @NonNull FrameLayout permissionRequestFrame,
      @NonNull ConstraintLayout rootContainer,
      @NonNull ViewPermissionRequestBinding permissionRequestBinding,
      @NonNull ProgressBarView progressBar, @NonNull BlingView bling,
      @NonNull ViewStub blackListStub) {
    this.rootView = rootView;
    this.flContent = contentFrame;
    this.flNotch = notchFrame;
    this.permissionRequestFrame = permissionRequestFrame;
    this.rootContainer = rootContainer;
    this.permissionRequestBinding = permissionRequestBinding;
    this.progressBarView = progressBar;
    this.bling = bling;
    this.blackListStub = blackListStub;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached. A non-null parent still supplies layout params, and the root is
    // added to it below only when requested.
    View root = inflater.inflate(R.layout.activity_base, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException; with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.fl_content;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.fl_notch;
      FrameLayout notchFrame = ViewBindings.findChildViewById(rootView, id);
      if (notchFrame == null) {
        break missingId;
      }

      id = R.id.fl_permission_request;
      FrameLayout permissionRequestFrame = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequestFrame == null) {
        break missingId;
      }

      // Cast between lookups, so a root that is not a ConstraintLayout throws ClassCastException
      // before the remaining views are checked.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.permission_request_container;
      // Looked up as a plain View and null-checked here; it is then handed to the nested binding's
      // bind, which expects an existing view.
      View permissionRequestContainer = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequestContainer == null) {
        break missingId;
      }
      ViewPermissionRequestBinding permissionRequestBinding = ViewPermissionRequestBinding.bind(permissionRequestContainer);

      id = R.id.progress_bar_view;
      ProgressBarView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.view_bling;
      BlingView bling = ViewBindings.findChildViewById(rootView, id);
      if (bling == null) {
        break missingId;
      }

      // A ViewStub leaves the view hierarchy once it is inflated, so this lookup relies on bind
      // running before the stub is inflated.
      id = R.id.view_sub_black_list;
      ViewStub blackListStub = ViewBindings.findChildViewById(rootView, id);
      if (blackListStub == null) {
        break missingId;
      }

      return new ActivityBaseBinding((ConstraintLayout) rootView, contentFrame, notchFrame,
          permissionRequestFrame, rootContainer, permissionRequestBinding, progressBar, bling,
          blackListStub);
    }
    // Reached only through a break; id names the first missing view, and getResourceName gives its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
