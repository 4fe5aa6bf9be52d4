/*
 * Binds the views of the code entry dialog: a close button, a code time text, an EditText, a
 * container with four SmsCodeLayout cells, a reacquire row and four description texts. inflate
 * builds the tree from R.layout.parent_control_code and passes it to bind. bind looks up each id
 * in a fixed order and throws, naming the first one that is absent. mCdCode is not looked up; it
 * is the root itself, so it and getRoot() return the same object.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.view.SmsCodeLayout;

public final class ParentControlCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView codeTimeText;

  /**
   * This is the same object as rootView, so changes made through mCdCode apply to the root
   * returned by getRoot().
   */
  @NonNull
  public final ConstraintLayout mCdCode;

  /**
   * The field name matches its id, R.id.mEtCodeReal, unlike the cell fields, whose ids are
   * mlCode_1 to mlCode_4.
   */
  @NonNull
  public final EditText mEtCodeReal;

  @NonNull
  public final ConstraintLayout codeTextLayout;

  /**
   * There are four code cells, codeDigit1 to codeDigit4, each read from its own id. Removing any one
   * from the layout makes bind throw.
   */
  @NonNull
  public final SmsCodeLayout codeDigit1;

  @NonNull
  public final SmsCodeLayout codeDigit2;

  @NonNull
  public final SmsCodeLayout codeDigit3;

  @NonNull
  public final SmsCodeLayout codeDigit4;

  /**
   * Found at R.id.reacquire. Only this container is bound, not any view inside it.
   */
  @NonNull
  public final LinearLayout reacquireLayout;

  @NonNull
  public final TextView tvAuthCodeDesc;

  @NonNull
  public final TextView tvAuthCodeHelp;

  @NonNull
  public final TextView tvSetPasswordDesc;

  @NonNull
  public final TextView tvSetPasswordTitle;

  private ParentControlCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeDialog, @NonNull TextView codeTime,
      @NonNull ConstraintLayout mCdCode, @NonNull EditText mEtCodeReal,
      @NonNull ConstraintLayout mLayoutCodeTextViews, @NonNull SmsCodeLayout mlCode1,
      @NonNull SmsCodeLayout mlCode2, @NonNull SmsCodeLayout mlCode3,
      @NonNull SmsCodeLayout mlCode4, @NonNull LinearLayout reacquire,
      @NonNull TextView tvAuthCodeDesc, @NonNull TextView tvAuthCodeHelp,
      @NonNull TextView tvSetPasswordDesc, @NonNull TextView tvSetPasswordTitle) {
    this.rootView = rootView;
    this.closeButton = closeDialog;
    this.codeTimeText = codeTime;
    this.mCdCode = mCdCode;
    this.mEtCodeReal = mEtCodeReal;
    this.codeTextLayout = mLayoutCodeTextViews;
    this.codeDigit1 = mlCode1;
    this.codeDigit2 = mlCode2;
    this.codeDigit3 = mlCode3;
    this.codeDigit4 = mlCode4;
    this.reacquireLayout = reacquire;
    this.tvAuthCodeDesc = tvAuthCodeDesc;
    this.tvAuthCodeHelp = tvAuthCodeHelp;
    this.tvSetPasswordDesc = tvSetPasswordDesc;
    this.tvSetPasswordTitle = tvSetPasswordTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentControlCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is annotated as nullable. With false the inflater never attaches the view, and
    // root is added to parent only when attachToParent is true, so a true value needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.parent_control_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentControlCodeBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.closeDialog;
      ImageView closeDialog = ViewBindings.findChildViewById(rootView, id);
      if (closeDialog == null) {
        break missingId;
      }

      id = R.id.codeTime;
      TextView codeTime = ViewBindings.findChildViewById(rootView, id);
      if (codeTime == null) {
        break missingId;
      }

      // The root doubles as mCdCode without an id lookup, so no missing-view message can name it.
      // A root of another type throws ClassCastException here, before the remaining lookups run.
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

      // The four cells are checked in order from 1 to 4. If only mlCode_3 is missing, the first
      // two lookups succeed and the message names mlCode_3.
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

      id = R.id.reacquire;
      LinearLayout reacquire = ViewBindings.findChildViewById(rootView, id);
      if (reacquire == null) {
        break missingId;
      }

      id = R.id.tv_auth_code_desc;
      TextView tvAuthCodeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthCodeDesc == null) {
        break missingId;
      }

      id = R.id.tv_auth_code_help;
      TextView tvAuthCodeHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthCodeHelp == null) {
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

      // rootView is cast a second time for the root field, which gives the same object already
      // stored as mCdCode.
      return new ParentControlCodeBinding((ConstraintLayout) rootView, closeDialog, codeTime,
          mCdCode, mEtCodeReal, mLayoutCodeTextViews, mlCode1, mlCode2, mlCode3, mlCode4, reacquire,
          tvAuthCodeDesc, tvAuthCodeHelp, tvSetPasswordDesc, tvSetPasswordTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
