/*
 * Binds the views of the dialog_default_layout resource into typed final fields, so callers can
 * reach the title, content, ok, confirm and cancel texts, the checkbox, the cancel group and the
 * inner container without repeated lookups. inflate builds the view tree and hands its root to
 * bind. bind looks up each required child by id, then either returns the filled binding or throws
 * with the first id it could not find. An instance only holds references, and getRoot returns the
 * same root view that bind received.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.synotor.bluemango.android.R;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class DialogDefaultLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCheckBox checkbox;

  /**
   * Set to the root view itself, so this field and getRoot refer to the same ConstraintLayout
   * object.
   */
  @NonNull
  public final ConstraintLayout clContainer;

  @NonNull
  public final RelativeLayout frameContainer;

  /**
   * A ConstraintLayout Group, which lets the visibility of the views it references be set
   * together; it is bound from the group_cancel id.
   */
  @NonNull
  public final Group cancelGroup;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView okText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from bind; the parameters keep the resource-id names while the
   * fields use shorter ones, e.g. tvDefaultOk is stored as okText.
   */
  private DialogDefaultLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCheckBox checkbox, @NonNull ConstraintLayout clContainer,
      @NonNull RelativeLayout frameContainer, @NonNull Group groupCancel,
      @NonNull TextView tvDefaultCancel, @NonNull TextView tvDefaultConfirm,
      @NonNull TextView tvDefaultContent, @NonNull TextView tvDefaultOk,
      @NonNull TextView tvDefaultTitle) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.clContainer = clContainer;
    this.frameContainer = frameContainer;
    this.cancelGroup = groupCancel;
    this.cancelText = tvDefaultCancel;
    this.confirmText = tvDefaultConfirm;
    this.contentText = tvDefaultContent;
    this.okText = tvDefaultOk;
    this.titleText = tvDefaultTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDefaultLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachment off and adds the root afterwards, so the binding wraps the layout's
    // own root rather than the parent; when attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(
        com.synotor.bluemango.android.R.layout.dialog_default_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDefaultLayoutBinding bind(@NonNull View rootView) {
    // Holds the id most recently looked up, so after a break it names the view that was missing.
    int id;
    // Each lookup breaks out of this labeled block on the first null, skipping the rest and
    // falling through to the throw below; the lookup order therefore decides which id is reported
    // when several are missing.
    missingId: {
      // The checkbox id comes from the AppCompat resources, the others from the app's own.
      id = R.id.checkbox;
      MaterialCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      // No lookup here, since the root itself is the container; the cast throws ClassCastException
      // if the inflated root is not a ConstraintLayout.
      ConstraintLayout clContainer = (ConstraintLayout) rootView;

      id = com.synotor.bluemango.android.R.id.frame_container;
      RelativeLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.group_cancel;
      Group groupCancel = ViewBindings.findChildViewById(rootView, id);
      if (groupCancel == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tv_default_cancel;
      TextView tvDefaultCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvDefaultCancel == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tv_default_confirm;
      TextView tvDefaultConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvDefaultConfirm == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tv_default_content;
      TextView tvDefaultContent = ViewBindings.findChildViewById(rootView, id);
      if (tvDefaultContent == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tv_default_ok;
      TextView tvDefaultOk = ViewBindings.findChildViewById(rootView, id);
      if (tvDefaultOk == null) {
        break missingId;
      }

      id = com.synotor.bluemango.android.R.id.tv_default_title;
      TextView tvDefaultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDefaultTitle == null) {
        break missingId;
      }

      return new DialogDefaultLayoutBinding((ConstraintLayout) rootView, checkbox, clContainer,
          frameContainer, groupCancel, tvDefaultCancel, tvDefaultConfirm, tvDefaultContent,
          tvDefaultOk, tvDefaultTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
