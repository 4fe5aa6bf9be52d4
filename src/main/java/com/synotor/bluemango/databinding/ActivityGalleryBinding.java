/*
 * Binds the gallery screen's views to typed final fields so callers skip manual lookups. bind
 * looks up seven required children under the root in a fixed order and hands them to the private
 * constructor. If any one is missing, it stops and throws a NullPointerException naming the first
 * one not found. getRoot returns the ConstraintLayout root.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class ActivityGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivGalleryArrow;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView doneText;

  @NonNull
  public final TextView tvTitle;

  /**
   * Arguments map to fields by position. doneText and titleText are both TextViews, and container
   * and titleContainer are both LinearLayouts, so swapping either pair would still compile but
   * bind the wrong views.
   */
  private ActivityGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrowImage, @NonNull LinearLayout container,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout titleContainer,
      @NonNull Toolbar toolbar, @NonNull TextView doneText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.ivGalleryArrow = arrowImage;
    this.container = container;
    this.recyclerView = recyclerView;
    this.titleContainer = titleContainer;
    this.toolbar = toolbar;
    this.doneText = doneText;
    this.tvTitle = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The id variable is set before every lookup, so when a null check breaks out of the labeled
   * block it still holds that view's ID. Example: if llContainer is absent, iv_gallery_arrow has
   * already been found, the break fires, and the message names llContainer.
   */
  @NonNull
  public static ActivityGalleryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_gallery_arrow;
      ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.llContainer;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvDone;
      TextView doneText = ViewBindings.findChildViewById(rootView, id);
      if (doneText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout, even if every
      // child was found.
      return new ActivityGalleryBinding((ConstraintLayout) rootView, arrowImage, container,
          recyclerView, titleContainer, toolbar, doneText, titleText);
    }
    // Runs only after a break. The resource name of the last ID tried becomes part of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
