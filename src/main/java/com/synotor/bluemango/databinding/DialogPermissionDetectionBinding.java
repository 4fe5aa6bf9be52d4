/*
 * Holds typed references to the views of the permission-detection dialog layout, so callers read
 * fields instead of looking views up by id. inflate builds R.layout.dialog_permission_detection
 * and hands the root to bind. bind looks up each required child, wraps the three included
 * permission rows in DialogPermissionDetectionItemBinding, and passes everything to the private
 * constructor. A binding therefore exists only once every field has been found, and each field is
 * final and set once in the constructor.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class DialogPermissionDetectionBinding implements ViewBinding {
  /**
   * The inflated layout root itself, returned by getRoot and kept private so callers reach it only
   * through that method.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clPbView;

  @NonNull
  public final ConstraintLayout constrainParent;

  @NonNull
  public final TextView detectionPrompt;

  @NonNull
  public final ConstraintLayout detectionResultView;

  /**
   * Each include field is a nested binding over an included row, not a View, so that row's icon,
   * state and name views are reached through it.
   */
  @NonNull
  public final DialogPermissionDetectionItemBinding includeCameraPermission;

  @NonNull
  public final DialogPermissionDetectionItemBinding includeFloatWindowPermission;

  @NonNull
  public final DialogPermissionDetectionItemBinding includeMicPermission;

  @NonNull
  public final TextView passDetection;

  @NonNull
  public final TextView pbViewEndPoint;

  @NonNull
  public final TextView pbViewLine;

  @NonNull
  public final TextView pbViewStartPoint;

  @NonNull
  public final TextView permissionResults;

  @NonNull
  public final ImageView permissionStart;

  @NonNull
  public final TextView tvPermissionCheckTitle;

  /**
   * Private, so instances come only from bind, which reaches this call only after every lookup
   * returned non-null.
   */
  private DialogPermissionDetectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clPbView, @NonNull ConstraintLayout constrainParent,
      @NonNull TextView detectionPrompt, @NonNull ConstraintLayout detectionResultView,
      @NonNull DialogPermissionDetectionItemBinding includeCameraPermission,
      @NonNull DialogPermissionDetectionItemBinding includeFloatWindowPermission,
      @NonNull DialogPermissionDetectionItemBinding includeMicPermission,
      @NonNull TextView passDetection, @NonNull TextView pbViewEndPoint,
      @NonNull TextView pbViewLine, @NonNull TextView pbViewStartPoint,
      @NonNull TextView permissionResults, @NonNull ImageView permissionStart,
      @NonNull TextView tvPermissionCheckTitle) {
    this.rootView = rootView;
    this.clPbView = clPbView;
    this.constrainParent = constrainParent;
    this.detectionPrompt = detectionPrompt;
    this.detectionResultView = detectionResultView;
    this.includeCameraPermission = includeCameraPermission;
    this.includeFloatWindowPermission = includeFloatWindowPermission;
    this.includeMicPermission = includeMicPermission;
    this.passDetection = passDetection;
    this.pbViewEndPoint = pbViewEndPoint;
    this.pbViewLine = pbViewLine;
    this.pbViewStartPoint = pbViewStartPoint;
    this.permissionResults = permissionResults;
    this.permissionStart = permissionStart;
    this.tvPermissionCheckTitle = tvPermissionCheckTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A given parent still supplies layout params, and
    // bind receives the inflated layout root rather than the parent that attaching would return.
    View root = inflater.inflate(R.layout.dialog_permission_detection, parent, false);
    // Passing true with a null parent ends in a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionDetectionBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Labeled block: each failed lookup breaks out with id still holding the id that was not
    // found, so the code after the block can report it. A full pass returns from inside and skips
    // the throw.
    missingId: {
      id = R.id.cl_pb_view;
      ConstraintLayout clPbView = ViewBindings.findChildViewById(rootView, id);
      if (clPbView == null) {
        break missingId;
      }

      id = R.id.constrain_parent;
      ConstraintLayout constrainParent = ViewBindings.findChildViewById(rootView, id);
      if (constrainParent == null) {
        break missingId;
      }

      id = R.id.detection_prompt;
      TextView detectionPrompt = ViewBindings.findChildViewById(rootView, id);
      if (detectionPrompt == null) {
        break missingId;
      }

      id = R.id.detection_result_view;
      ConstraintLayout detectionResultView = ViewBindings.findChildViewById(rootView, id);
      if (detectionResultView == null) {
        break missingId;
      }

      // Included rows are found as plain Views and then bound. If a row is present but lacks one
      // of its own children, the exception comes from the item binding's bind and names that inner
      // id, not include_camera_permission.
      id = R.id.include_camera_permission;
      View includeCameraPermission = ViewBindings.findChildViewById(rootView, id);
      if (includeCameraPermission == null) {
        break missingId;
      }
      DialogPermissionDetectionItemBinding binding_includeCameraPermission = DialogPermissionDetectionItemBinding.bind(includeCameraPermission);

      id = R.id.include_float_window_permission;
      View includeFloatWindowPermission = ViewBindings.findChildViewById(rootView, id);
      if (includeFloatWindowPermission == null) {
        break missingId;
      }
      DialogPermissionDetectionItemBinding binding_includeFloatWindowPermission = DialogPermissionDetectionItemBinding.bind(includeFloatWindowPermission);

      id = R.id.include_mic_permission;
      View includeMicPermission = ViewBindings.findChildViewById(rootView, id);
      if (includeMicPermission == null) {
        break missingId;
      }
      DialogPermissionDetectionItemBinding binding_includeMicPermission = DialogPermissionDetectionItemBinding.bind(includeMicPermission);

      id = R.id.passDetection;
      TextView passDetection = ViewBindings.findChildViewById(rootView, id);
      if (passDetection == null) {
        break missingId;
      }

      id = R.id.pb_view_end_point;
      TextView pbViewEndPoint = ViewBindings.findChildViewById(rootView, id);
      if (pbViewEndPoint == null) {
        break missingId;
      }

      id = R.id.pb_view_line;
      TextView pbViewLine = ViewBindings.findChildViewById(rootView, id);
      if (pbViewLine == null) {
        break missingId;
      }

      id = R.id.pb_view_start_point;
      TextView pbViewStartPoint = ViewBindings.findChildViewById(rootView, id);
      if (pbViewStartPoint == null) {
        break missingId;
      }

      id = R.id.permission_results;
      TextView permissionResults = ViewBindings.findChildViewById(rootView, id);
      if (permissionResults == null) {
        break missingId;
      }

      id = R.id.permissionStart;
      ImageView permissionStart = ViewBindings.findChildViewById(rootView, id);
      if (permissionStart == null) {
        break missingId;
      }

      id = R.id.tv_permission_check_title;
      TextView tvPermissionCheckTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionCheckTitle == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a ConstraintLayout; any other root type
      // fails here with a ClassCastException even when every child was found.
      return new DialogPermissionDetectionBinding((ConstraintLayout) rootView, clPbView,
          constrainParent, detectionPrompt, detectionResultView, binding_includeCameraPermission,
          binding_includeFloatWindowPermission, binding_includeMicPermission, passDetection,
          pbViewEndPoint, pbViewLine, pbViewStartPoint, permissionResults, permissionStart,
          tvPermissionCheckTitle);
    }
    // Reached only through a break, so id is the first id in lookup order that was missing. For
    // example, if both detection_prompt and permission_results are absent, the message names
    // detection_prompt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
