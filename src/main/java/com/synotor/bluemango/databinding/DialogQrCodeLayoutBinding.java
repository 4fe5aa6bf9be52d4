/*
 * Binds the QR-code dialog layout: inflate builds R.layout.dialog_qr_code_layout and passes its
 * root to bind. bind looks up the save button, the close and code images, the code container and
 * three text views, then builds the binding through the private constructor. The single-argument
 * inflate is a shorthand for inflating with no parent and without attaching. Every field is final
 * and non-null once bind returns.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class DialogQrCodeLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final ImageView closeView;

  @NonNull
  public final ImageView qrCodeView;

  @NonNull
  public final LinearLayout qrCodeLayout;

  @NonNull
  public final TextView tvQrCodeDesc;

  @NonNull
  public final TextView tvQrCodeHint;

  @NonNull
  public final TextView tvQrCodeTitle;

  /**
   * Parameters descView, hintView and titleView land in tvQrCodeDesc, tvQrCodeHint and
   * tvQrCodeTitle. The argument order in bind must match this parameter order, since several share
   * a type and a swap would still compile.
   */
  private DialogQrCodeLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button saveButton, @NonNull ImageView closeView, @NonNull ImageView qrCodeView,
      @NonNull LinearLayout qrCodeLayout, @NonNull TextView descView, @NonNull TextView hintView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.saveButton = saveButton;
    this.closeView = closeView;
    this.qrCodeView = qrCodeView;
    this.qrCodeLayout = qrCodeLayout;
    this.tvQrCodeDesc = descView;
    this.tvQrCodeHint = hintView;
    this.tvQrCodeTitle = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrCodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a parent, and attachToParent must
    // stay false because addView would otherwise be called on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrCodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind gets the layout root, not parent; attaching happens below only on
    // request.
    View root = inflater.inflate(R.layout.dialog_qr_code_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrCodeLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.bt_qr_code_save;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.iv_qr_code;
      ImageView qrCodeView = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeView == null) {
        break missingId;
      }

      id = R.id.ll_qr_code;
      LinearLayout qrCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeLayout == null) {
        break missingId;
      }

      id = R.id.tv_qr_code_desc;
      TextView descView = ViewBindings.findChildViewById(rootView, id);
      if (descView == null) {
        break missingId;
      }

      id = R.id.tv_qr_code_hint;
      TextView hintView = ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = R.id.tv_qr_code_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new DialogQrCodeLayoutBinding((ConstraintLayout) rootView, saveButton, closeView,
          qrCodeView, qrCodeLayout, descView, hintView, titleView);
    }
    // Only reached by a break, so id names the first missing view in lookup order, for example
    // iv_close when both it and iv_qr_code are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
