/*
 * Binds one row of the nation code list: a selection icon and two text views for the code and the
 * region, looked up inside a row view the caller supplies. bind either returns all three views or
 * throws, naming the first id it could not find.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class NationcodeRecycleItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView selectedIcon;

  @NonNull
  public final TextView codeText;

  @NonNull
  public final TextView regionText;

  /**
   * The constructor is private, so bind is the only entry point, and each argument has already
   * been checked for null there.
   */
  private NationcodeRecycleItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView selectedIcon, @NonNull TextView codeText, @NonNull TextView regionText) {
    this.rootView = rootView;
    this.selectedIcon = selectedIcon;
    this.codeText = codeText;
    this.regionText = regionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NationcodeRecycleItemBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      // These ids carry an m prefix that the field names do not, so searching the layout for a
      // field name will not find its view.
      id = R.id.mIvSelected;
      ImageView selectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectedIcon == null) {
        break missingId;
      }

      id = R.id.mTvCode;
      TextView codeText = ViewBindings.findChildViewById(rootView, id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.mTvRegion;
      TextView regionText = ViewBindings.findChildViewById(rootView, id);
      if (regionText == null) {
        break missingId;
      }

      return new NationcodeRecycleItemBinding((ConstraintLayout) rootView, selectedIcon, codeText,
          regionText);
    }
    // Resolves the numeric id of the missing view to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
