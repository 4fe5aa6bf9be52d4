/*
 * Binds a permission request card: an icon, a title and a message inside a CardView root. bind
 * looks up the three child ids in order and throws, naming the first one missing. The card itself
 * is taken from the root rather than looked up, so requestView and getRoot() return the same
 * object. There is no inflate method, so callers supply the inflated root.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class ViewPermissionRequestBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView requestIcon;

  /**
   * The same object as rootView, held under a second name.
   */
  @NonNull
  public final CardView requestView;

  @NonNull
  public final TextView requestMessage;

  @NonNull
  public final TextView requestTitle;

  private ViewPermissionRequestBinding(@NonNull CardView rootView,
      @NonNull ImageView requestIcon, @NonNull CardView requestView,
      @NonNull TextView requestMessage, @NonNull TextView requestTitle) {
    this.rootView = rootView;
    this.requestIcon = requestIcon;
    this.requestView = requestView;
    this.requestMessage = requestMessage;
    this.requestTitle = requestTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPermissionRequestBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.permission_request_icon;
      ImageView requestIcon = ViewBindings.findChildViewById(rootView, id);
      if (requestIcon == null) {
        break missingId;
      }

      // The root cast sits between the icon and message lookups, so a root that is not a CardView
      // throws ClassCastException here.
      CardView requestView = (CardView) rootView;

      id = R.id.permission_request_message;
      TextView requestMessage = ViewBindings.findChildViewById(rootView, id);
      if (requestMessage == null) {
        break missingId;
      }

      id = R.id.permission_request_title;
      TextView requestTitle = ViewBindings.findChildViewById(rootView, id);
      if (requestTitle == null) {
        break missingId;
      }

      return new ViewPermissionRequestBinding((CardView) rootView, requestIcon, requestView,
          requestMessage, requestTitle);
    }
    // Reached only by a break, and names the id of the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
