/*
 * Holds typed references to the five required views of a teacher income panel under a
 * ConstraintLayout root. The static bind method looks up each child by id in a fixed order and
 * stops at the first one it cannot find, throwing a NullPointerException that names it. Only a
 * complete set reaches the private constructor, so every public field is non-null on a built
 * instance.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

/** The generated view binding for {@code layout_me_asset_teacher.xml}. */
public final class LayoutMeAssetTeacherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAssetTeacher;

  @NonNull
  public final TextView tvMonthIncomeNumber;

  @NonNull
  public final TextView tvMonthIncome;

  @NonNull
  public final TextView tvTotalIncome;

  @NonNull
  public final TextView tvTotalIncomeNumber;

  private LayoutMeAssetTeacherBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAssetTeacher, @NonNull TextView tvMonthIncomeNumber,
      @NonNull TextView tvMonthIncome, @NonNull TextView tvTotalIncome,
      @NonNull TextView tvTotalIncomeNumber) {
    this.rootView = rootView;
    this.clAssetTeacher = clAssetTeacher;
    this.tvMonthIncomeNumber = tvMonthIncomeNumber;
    this.tvMonthIncome = tvMonthIncome;
    this.tvTotalIncome = tvTotalIncome;
    this.tvTotalIncomeNumber = tvTotalIncomeNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMeAssetTeacherBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is reassigned before each lookup so that, after a break, it still holds the failing id
      // and the message names the first missing view in this order.
      id = R.id.cl_asset_teacher;
      ConstraintLayout clAssetTeacher = ViewBindings.findChildViewById(rootView, id);
      if (clAssetTeacher == null) {
        break missingId;
      }

      // The field tvMonthIncomeNumber is filled from the id spelled tvMonthIncomNumber, so the
      // layout XML must use that spelling.
      id = R.id.tvMonthIncomNumber;
      TextView tvMonthIncomeNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthIncomeNumber == null) {
        break missingId;
      }

      id = R.id.tvMonthIncome;
      TextView tvMonthIncome = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthIncome == null) {
        break missingId;
      }

      id = R.id.tvTotalIncome;
      TextView tvTotalIncome = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalIncome == null) {
        break missingId;
      }

      id = R.id.tvTotalIncomeNumber;
      TextView tvTotalIncomeNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalIncomeNumber == null) {
        break missingId;
      }

      // This cast runs only after every lookup succeeds; a root that is not a ConstraintLayout
      // fails here with ClassCastException.
      return new LayoutMeAssetTeacherBinding((ConstraintLayout) rootView, clAssetTeacher,
          tvMonthIncomeNumber, tvMonthIncome, tvTotalIncome, tvTotalIncomeNumber);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
