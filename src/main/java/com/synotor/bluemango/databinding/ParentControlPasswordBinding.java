/*
 * Binds the password entry screen: a toolbar, title, subtitle and hint texts, an EditText, and
 * four SmsCodeLayout cells inside a container. There is no inflate method, so bind must receive a
 * root that the caller inflated from the matching layout. bind checks ten ids in order and throws
 * at the first absent one. Like the code dialog binding, it stores the root a second time as
 * mCdCode.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.view.SmsCodeLayout;

public final class ParentControlPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView changePasswordHint;

  /**
   * Holds the root view itself rather than a looked-up child, so it is the same object getRoot()
   * returns.
   */
  @NonNull
  public final ConstraintLayout mCdCode;

  @NonNull
  public final EditText mEtCodeReal;

  /**
   * Read from R.id.mLayoutCodeTextViews, the same id that the code dialog binding uses for its
   * codeTextLayout field.
   */
  @NonNull
  public final ConstraintLayout codeContainer;

  @NonNull
  public final SmsCodeLayout codeDigit1;

  @NonNull
  public final SmsCodeLayout codeDigit2;

  @NonNull
  public final SmsCodeLayout codeDigit3;

  @NonNull
  public final SmsCodeLayout codeDigit4;

  @NonNull
  public final Toolbar toolbar;

  /**
   * subtitleText and titleText come from tv_set_password_desc and tv_set_password_title. The field
   * names differ from the ids, so look for the ids when finding these views in the layout.
   */
  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  private ParentControlPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView changePasswordHint, @NonNull ConstraintLayout mCdCode,
      @NonNull EditText mEtCodeReal, @NonNull ConstraintLayout mLayoutCodeTextViews,
      @NonNull SmsCodeLayout mlCode1, @NonNull SmsCodeLayout mlCode2,
      @NonNull SmsCodeLayout mlCode3, @NonNull SmsCodeLayout mlCode4, @NonNull Toolbar toolbar,
      @NonNull TextView tvSetPasswordDesc, @NonNull TextView tvSetPasswordTitle) {
    this.rootView = rootView;
    this.changePasswordHint = changePasswordHint;
    this.mCdCode = mCdCode;
    this.mEtCodeReal = mEtCodeReal;
    this.codeContainer = mLayoutCodeTextViews;
    this.codeDigit1 = mlCode1;
    this.codeDigit2 = mlCode2;
    this.codeDigit3 = mlCode3;
    this.codeDigit4 = mlCode4;
    this.toolbar = toolbar;
    this.subtitleText = tvSetPasswordDesc;
    this.titleText = tvSetPasswordTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentControlPasswordBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.change_password_hint;
      TextView changePasswordHint = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordHint == null) {
        break missingId;
      }

      // The cast comes after change_password_hint is found and before the code lookups. A root of
      // another type throws ClassCastException, not the missing-view exception.
      ConstraintLayout mCdCode = (ConstraintLayout) rootView;

      id = R.id.mEtCodeReal;
      EditText mEtCodeReal = ViewBindings.findChildViewById(rootView, id);
      if (mEtCodeReal == null) {
        break missingId;
      }

      id = R.id.mLayoutCodeTextViews;
      ConstraintLayout mLayoutCodeTextViews = ViewBindings.findChildViewById(rootView, id);
      if (mLayoutCodeTextViews == null) {
        break missingId;
      }

      // The cells are checked in order from 1 to 4, so if mlCode_2 and mlCode_4 are both absent,
      // the message names mlCode_2.
      id = R.id.mlCode_1;
      SmsCodeLayout mlCode1 = ViewBindings.findChildViewById(rootView, id);
      if (mlCode1 == null) {
        break missingId;
      }

      id = R.id.mlCode_2;
      SmsCodeLayout mlCode2 = ViewBindings.findChildViewById(rootView, id);
      if (mlCode2 == null) {
        break missingId;
      }

      id = R.id.mlCode_3;
      SmsCodeLayout mlCode3 = ViewBindings.findChildViewById(rootView, id);
      if (mlCode3 == null) {
        break missingId;
      }

      id = R.id.mlCode_4;
      SmsCodeLayout mlCode4 = ViewBindings.findChildViewById(rootView, id);
      if (mlCode4 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_set_password_desc;
      TextView tvSetPasswordDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSetPasswordDesc == null) {
        break missingId;
      }

      id = R.id.tv_set_password_title;
      TextView tvSetPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSetPasswordTitle == null) {
        break missingId;
      }

      // Every argument here was checked for null above, which is what lets each field carry
      // @NonNull.
      return new ParentControlPasswordBinding((ConstraintLayout) rootView, changePasswordHint,
          mCdCode, mEtCodeReal, mLayoutCodeTextViews, mlCode1, mlCode2, mlCode3, mlCode4, toolbar,
          tvSetPasswordDesc, tvSetPasswordTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
