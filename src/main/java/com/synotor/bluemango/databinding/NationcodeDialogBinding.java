/*
 * Binds the views of the nation code dialog (a back image, a list and a title) to typed fields
 * from a root that is already inflated. There is no inflate method here, so the caller must build
 * the view from the matching layout and pass it to bind.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class NationcodeDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RecyclerView nationcodeList;

  @NonNull
  public final TextView titleText;

  private NationcodeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull RecyclerView nationcodeList,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.nationcodeList = nationcodeList;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NationcodeDialogBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      // The back image is read from R.id.ivBack, the only camel-case id in this lookup. Renaming
      // it in the layout without changing this line makes bind throw.
      id = R.id.ivBack;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.rv_nationcode;
      RecyclerView nationcodeList = ViewBindings.findChildViewById(rootView, id);
      if (nationcodeList == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. The three fields and getRoot then refer to views in
      // this same tree.
      return new NationcodeDialogBinding((ConstraintLayout) rootView, backButton, nationcodeList,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
