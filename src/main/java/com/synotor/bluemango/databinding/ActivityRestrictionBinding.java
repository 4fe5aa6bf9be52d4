/*
 * Wraps the restriction screen's layout. `bind` looks up a toolbar and two text views under a
 * `ConstraintLayout` root and stores them in final public fields, or throws naming the first id it
 * cannot find. Callers use those fields and `getRoot` only after `bind` returns.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

/**
 * 限制页面布局
 */
public final class ActivityRestrictionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvBlDialogContent;

  /**
   * Holds the view found under `R.id.tv_bl_dialog_title`, so search for that id, not this field
   * name, when tracing it to the layout.
   */
  @NonNull
  public final TextView dialogTitle;

  private ActivityRestrictionBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar toolbar,
      @NonNull TextView tvBlDialogContent, @NonNull TextView tvBlDialogTitle) {
    this.root = rootView;
    this.toolbar = toolbar;
    this.tvBlDialogContent = tvBlDialogContent;
    this.dialogTitle = tvBlDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityRestrictionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // The checks run in the order toolbar, content, title. The first null breaks out of the block,
    // so only that id is reported, even if later views are also missing.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_bl_dialog_content;
      TextView tvBlDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (tvBlDialogContent == null) {
        break missingId;
      }

      id = R.id.tv_bl_dialog_title;
      TextView tvBlDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBlDialogTitle == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed. A root that is not a
      // `ConstraintLayout` then throws `ClassCastException` rather than the missing-id error.
      return new ActivityRestrictionBinding((ConstraintLayout) rootView, toolbar, tvBlDialogContent,
          tvBlDialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
