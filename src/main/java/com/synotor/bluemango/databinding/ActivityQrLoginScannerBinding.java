/*
 * Binds the QR login scanner screen, which holds scanning views, a camera surface and a permission
 * explanation surface, under a LinearLayout root. bind looks up ten required children in order and
 * passes them to the private constructor. It throws a NullPointerException naming the first one
 * missing. The two inflate overloads create the layout from resources and then go through bind, so
 * every instance is checked the same way.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.synotor.bluemango.android.R;

public final class ActivityQrLoginScannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton cameraSettingsButton;

  @NonNull
  public final FrameLayout cameraSurface;

  @NonNull
  public final ImageButton closeScannerButton;

  @NonNull
  public final Button permissionBackButton;

  @NonNull
  public final TextView permissionHintText;

  @NonNull
  public final ScrollView permissionSurface;

  @NonNull
  public final TextView permissionTitleText;

  @NonNull
  public final FrameLayout scanFrame;

  @NonNull
  public final TextView scanHintText;

  /**
   * A DecoratedBarcodeView from the journeyapps barcode scanner library.
   */
  @NonNull
  public final DecoratedBarcodeView scanner;

  /**
   * Arguments map to fields by position. Three TextView and two FrameLayout parameters share
   * types, so a reorder would compile but bind the wrong views.
   */
  private ActivityQrLoginScannerBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton cameraSettingsButton, @NonNull FrameLayout cameraSurface,
      @NonNull ImageButton closeScannerButton, @NonNull Button permissionBackButton,
      @NonNull TextView permissionHintText, @NonNull ScrollView permissionSurface,
      @NonNull TextView permissionTitleText, @NonNull FrameLayout scanFrame,
      @NonNull TextView scanHintText, @NonNull DecoratedBarcodeView scanner) {
    this.rootView = rootView;
    this.cameraSettingsButton = cameraSettingsButton;
    this.cameraSurface = cameraSurface;
    this.closeScannerButton = closeScannerButton;
    this.permissionBackButton = permissionBackButton;
    this.permissionHintText = permissionHintText;
    this.permissionSurface = permissionSurface;
    this.permissionTitleText = permissionTitleText;
    this.scanFrame = scanFrame;
    this.scanHintText = scanHintText;
    this.scanner = scanner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The id variable is written before each lookup, so a break leaves the failing ID in it.
   * Example: if camera_settings, camera_surface and close_scanner are found but permission_back is
   * absent, the message names permission_back.
   */
  @NonNull
  public static ActivityQrLoginScannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.camera_settings;
      AppCompatButton cameraSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsButton == null) {
        break missingId;
      }

      id = R.id.camera_surface;
      FrameLayout cameraSurface = ViewBindings.findChildViewById(rootView, id);
      if (cameraSurface == null) {
        break missingId;
      }

      id = R.id.close_scanner;
      ImageButton closeScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (closeScannerButton == null) {
        break missingId;
      }

      id = R.id.permission_back;
      Button permissionBackButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionBackButton == null) {
        break missingId;
      }

      id = R.id.permission_hint;
      TextView permissionHintText = ViewBindings.findChildViewById(rootView, id);
      if (permissionHintText == null) {
        break missingId;
      }

      id = R.id.permission_surface;
      ScrollView permissionSurface = ViewBindings.findChildViewById(rootView, id);
      if (permissionSurface == null) {
        break missingId;
      }

      id = R.id.permission_title;
      TextView permissionTitleText = ViewBindings.findChildViewById(rootView, id);
      if (permissionTitleText == null) {
        break missingId;
      }

      id = R.id.scan_frame;
      FrameLayout scanFrame = ViewBindings.findChildViewById(rootView, id);
      if (scanFrame == null) {
        break missingId;
      }

      id = R.id.scan_hint;
      TextView scanHintText = ViewBindings.findChildViewById(rootView, id);
      if (scanHintText == null) {
        break missingId;
      }

      id = R.id.scanner;
      DecoratedBarcodeView scanner = ViewBindings.findChildViewById(rootView, id);
      if (scanner == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ActivityQrLoginScannerBinding((LinearLayout) rootView, cameraSettingsButton,
          cameraSurface, closeScannerButton, permissionBackButton, permissionHintText,
          permissionSurface, permissionTitleText, scanFrame, scanHintText, scanner);
    }
    // Reached only after a break. The resource name of the last ID tried becomes part of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Passes no parent and false. The layout's root gets no layout params generated from a parent,
   * and nothing is attached.
   */
  @NonNull
  public static ActivityQrLoginScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it. With a
   * parent given, the inflater uses it to create the root's layout params even though attachment
   * is done separately.
   */
  @NonNull
  public static ActivityQrLoginScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachment. Had it passed true, LayoutInflater.inflate would return
    // the parent instead of the layout root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_qr_login_scanner, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflating keeps root pointing at the layout's own root while still
      // placing it in the parent.
      parent.addView(root);
    }
    // Passes the freshly inflated root through the same required-view checks as a direct bind
    // call.
    return bind(root);
  }
}
