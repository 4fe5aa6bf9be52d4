/*
 * Binds the dialog_version_upgrade layout: inflate builds it and passes the root to bind. bind
 * finds four text views by tvCancel, tvDesc, tvTitle and tvUpgrade and builds the binding through
 * the private constructor. The root must be a LinearLayout, and there is no single-argument
 * inflate, so callers always supply parent and attachToParent.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class DialogVersionUpgradeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelView;

  @NonNull
  public final TextView descView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView upgradeView;

  /**
   * Private; bind is the only caller and passes the four views in the order cancel, desc, title,
   * upgrade. That order must match these same-typed parameters, since a swap would still compile.
   */
  private DialogVersionUpgradeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cancelView, @NonNull TextView descView, @NonNull TextView titleView,
      @NonNull TextView upgradeView) {
    this.rootView = rootView;
    this.cancelView = cancelView;
    this.descView = descView;
    this.titleView = titleView;
    this.upgradeView = upgradeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVersionUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root; a non-null parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_version_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVersionUpgradeBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.tvCancel;
      TextView cancelView = ViewBindings.findChildViewById(rootView, id);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView descView = ViewBindings.findChildViewById(rootView, id);
      if (descView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tvUpgrade;
      TextView upgradeView = ViewBindings.findChildViewById(rootView, id);
      if (upgradeView == null) {
        break missingId;
      }

      return new DialogVersionUpgradeBinding((LinearLayout) rootView, cancelView, descView,
          titleView, upgradeView);
    }
    // Reached only by a break, with id still on the first missing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
