/*
 * Binds the network-detection dialog layout to eighteen typed child-view fields plus its
 * ConstraintLayout root. inflate builds the tree from dialog_network_detection and passes the root
 * to bind. bind looks up each child by id in a fixed order, then returns a filled binding or
 * throws with the first id that is absent. The fields cover three nested ConstraintLayout panels,
 * several texts and images, a plain ProgressBar, a custom NetworkProgressBar, and three untyped
 * Views bound from the pb_view ids.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.view.NetworkProgressBar;

public final class DialogNetworkDetectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clNetworkResult;

  @NonNull
  public final ConstraintLayout clNetworkTesting;

  @NonNull
  public final ConstraintLayout clPbView;

  @NonNull
  public final TextView detectionAgain;

  @NonNull
  public final TextView gotoClassroom;

  @NonNull
  public final TextView gotoClassroomPoor;

  @NonNull
  public final TextView networkDescribe;

  @NonNull
  public final ImageView networkImage;

  @NonNull
  public final ConstraintLayout networkNotAllow;

  /**
   * Bound from the network_ProgressBar id; the constructor receives it as networkProgressBar.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView networkResult;

  @NonNull
  public final ImageView networkStatus;

  /**
   * Typed only as View, so bind accepts any widget class at this id without a cast failure; the
   * same holds for the other two pb_view fields.
   */
  @NonNull
  public final View pbViewEndPoint;

  @NonNull
  public final View pbViewLine;

  @NonNull
  public final View pbViewStartPoint;

  /**
   * A NetworkProgressBar from the app's ui.view package, bound from progress_bar_number and passed
   * in as progressBarNumber; it is separate from the plain progressBar field.
   */
  @NonNull
  public final NetworkProgressBar numberProgressBar;

  @NonNull
  public final TextView testNetwork;

  @NonNull
  public final TextView tvNetworkCheckTitle;

  /**
   * Private, so only bind creates instances; the parameter order matches the order of lookups in
   * bind, and two parameters are stored under different field names.
   */
  private DialogNetworkDetectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clNetworkResult, @NonNull ConstraintLayout clNetworkTesting,
      @NonNull ConstraintLayout clPbView, @NonNull TextView detectionAgain,
      @NonNull TextView gotoClassroom, @NonNull TextView gotoClassroomPoor,
      @NonNull TextView networkDescribe, @NonNull ImageView networkImage,
      @NonNull ConstraintLayout networkNotAllow, @NonNull ProgressBar networkProgressBar,
      @NonNull TextView networkResult, @NonNull ImageView networkStatus,
      @NonNull View pbViewEndPoint, @NonNull View pbViewLine, @NonNull View pbViewStartPoint,
      @NonNull NetworkProgressBar progressBarNumber, @NonNull TextView testNetwork,
      @NonNull TextView tvNetworkCheckTitle) {
    this.rootView = rootView;
    this.clNetworkResult = clNetworkResult;
    this.clNetworkTesting = clNetworkTesting;
    this.clPbView = clPbView;
    this.detectionAgain = detectionAgain;
    this.gotoClassroom = gotoClassroom;
    this.gotoClassroomPoor = gotoClassroomPoor;
    this.networkDescribe = networkDescribe;
    this.networkImage = networkImage;
    this.networkNotAllow = networkNotAllow;
    this.progressBar = networkProgressBar;
    this.networkResult = networkResult;
    this.networkStatus = networkStatus;
    this.pbViewEndPoint = pbViewEndPoint;
    this.pbViewLine = pbViewLine;
    this.pbViewStartPoint = pbViewStartPoint;
    this.numberProgressBar = progressBarNumber;
    this.testNetwork = testNetwork;
    this.tvNetworkCheckTitle = tvNetworkCheckTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNetworkDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here so that the layout's own root is returned; the optional add
    // below then needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_network_detection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNetworkDetectionBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup so the message after the block names the missing view.
    int id;
    // The first null lookup breaks out, so later ids are not checked; e.g. if both network_result
    // and test_network are missing, only network_result is reported because it is looked up first.
    missingId: {
      id = R.id.cl_network_result;
      ConstraintLayout clNetworkResult = ViewBindings.findChildViewById(rootView, id);
      if (clNetworkResult == null) {
        break missingId;
      }

      id = R.id.cl_network_testing;
      ConstraintLayout clNetworkTesting = ViewBindings.findChildViewById(rootView, id);
      if (clNetworkTesting == null) {
        break missingId;
      }

      id = R.id.cl_pb_view;
      ConstraintLayout clPbView = ViewBindings.findChildViewById(rootView, id);
      if (clPbView == null) {
        break missingId;
      }

      id = R.id.detection_again;
      TextView detectionAgain = ViewBindings.findChildViewById(rootView, id);
      if (detectionAgain == null) {
        break missingId;
      }

      id = R.id.goto_classroom;
      TextView gotoClassroom = ViewBindings.findChildViewById(rootView, id);
      if (gotoClassroom == null) {
        break missingId;
      }

      id = R.id.goto_classroom_poor;
      TextView gotoClassroomPoor = ViewBindings.findChildViewById(rootView, id);
      if (gotoClassroomPoor == null) {
        break missingId;
      }

      id = R.id.network_describe;
      TextView networkDescribe = ViewBindings.findChildViewById(rootView, id);
      if (networkDescribe == null) {
        break missingId;
      }

      id = R.id.network_Image;
      ImageView networkImage = ViewBindings.findChildViewById(rootView, id);
      if (networkImage == null) {
        break missingId;
      }

      id = R.id.network_not_allow;
      ConstraintLayout networkNotAllow = ViewBindings.findChildViewById(rootView, id);
      if (networkNotAllow == null) {
        break missingId;
      }

      id = R.id.network_ProgressBar;
      ProgressBar networkProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (networkProgressBar == null) {
        break missingId;
      }

      id = R.id.network_result;
      TextView networkResult = ViewBindings.findChildViewById(rootView, id);
      if (networkResult == null) {
        break missingId;
      }

      id = R.id.network_status;
      ImageView networkStatus = ViewBindings.findChildViewById(rootView, id);
      if (networkStatus == null) {
        break missingId;
      }

      id = R.id.pb_view_end_point;
      View pbViewEndPoint = ViewBindings.findChildViewById(rootView, id);
      if (pbViewEndPoint == null) {
        break missingId;
      }

      id = R.id.pb_view_line;
      View pbViewLine = ViewBindings.findChildViewById(rootView, id);
      if (pbViewLine == null) {
        break missingId;
      }

      id = R.id.pb_view_start_point;
      View pbViewStartPoint = ViewBindings.findChildViewById(rootView, id);
      if (pbViewStartPoint == null) {
        break missingId;
      }

      id = R.id.progress_bar_number;
      // The assignment casts the generic result to NetworkProgressBar, so a view of another class
      // at this id throws ClassCastException instead of reaching the missing-id message.
      NetworkProgressBar progressBarNumber = ViewBindings.findChildViewById(rootView, id);
      if (progressBarNumber == null) {
        break missingId;
      }

      id = R.id.test_network;
      TextView testNetwork = ViewBindings.findChildViewById(rootView, id);
      if (testNetwork == null) {
        break missingId;
      }

      id = R.id.tv_network_check_title;
      TextView tvNetworkCheckTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkCheckTitle == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout root is not a ConstraintLayout,
      // even when every child was found.
      return new DialogNetworkDetectionBinding((ConstraintLayout) rootView, clNetworkResult,
          clNetworkTesting, clPbView, detectionAgain, gotoClassroom, gotoClassroomPoor,
          networkDescribe, networkImage, networkNotAllow, networkProgressBar, networkResult,
          networkStatus, pbViewEndPoint, pbViewLine, pbViewStartPoint, progressBarNumber,
          testNetwork, tvNetworkCheckTitle);
    }
    // getResourceName gives the full package:type/name of the id, which is appended to the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
