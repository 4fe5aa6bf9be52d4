/*
 * Holds typed references to the eighteen required views of R.layout.fragment_code_check and its
 * ConstraintLayout root. inflate inflates the layout without attaching it and then calls bind.
 * bind resolves each id in declaration order and fails on the first one that has no view. Several
 * fields, constructor parameters and ids carry three different names, so the id to search for in
 * the layout is the one used in bind, not the field name.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.view.SmsCodeLayout;

/**
 * Binds R.layout.fragment_code_check. Some field names differ from layout ids:
 * emailCodeCantReceiveGroup is R.id.gpEmailCodeCantReceive. Because of this, the error message
 * shows the layout id, not the field name.
 */
public final class FragmentCodeCheckBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Group emailCodeCantReceiveGroup;

  /**
   * Bound from R.id.iv_close_code_check; the constructor receives it as closeCodeCheckImage.
   */
  @NonNull
  public final ImageView ivCloseCodeCheck;

  @NonNull
  public final EditText mEtCodeReal;

  /**
   * Bound from R.id.mIvBg, not from an id named bgImage.
   */
  @NonNull
  public final ImageView bgImage;

  /**
   * The four SmsCodeLayout fields come from ids mLCode1 to mLCode4 and are filled by position.
   * Because the four arguments share one type, swapping them would still compile and silently
   * reorder the fields.
   */
  @NonNull
  public final SmsCodeLayout mLCode1;

  @NonNull
  public final SmsCodeLayout mLCode2;

  @NonNull
  public final SmsCodeLayout mLCode3;

  @NonNull
  public final SmsCodeLayout mLCode4;

  /**
   * Bound from R.id.mLayoutCodeTextViews.
   */
  @NonNull
  public final ConstraintLayout codeTextViewsLayout;

  @NonNull
  public final RelativeLayout relativeLayout;

  /**
   * The TextView fields from here on map to ids with a tv prefix, for example tvCantGetCode,
   * tvCheckSlogan and tvCodeSentHint.
   */
  @NonNull
  public final TextView cantGetCodeText;

  @NonNull
  public final TextView cantGetCodeSolutionText;

  @NonNull
  public final TextView checkCodeSentText;

  @NonNull
  public final TextView checkSloganText;

  @NonNull
  public final TextView tvCodeError;

  @NonNull
  public final TextView codeSentHintText;

  @NonNull
  public final TextView tvCountDown;

  @NonNull
  public final TextView tvVoiceCode;

  /**
   * Parameter names differ from field names; for example, codeEditText fills mEtCodeReal and
   * countDownText fills tvCountDown. Only argument position links each argument to its field, and
   * bind passes all eighteen views non-null.
   */
  private FragmentCodeCheckBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group emailCodeCantReceiveGroup, @NonNull ImageView closeCodeCheckImage,
      @NonNull EditText codeEditText, @NonNull ImageView bgImage, @NonNull SmsCodeLayout codeLayout1,
      @NonNull SmsCodeLayout codeLayout2, @NonNull SmsCodeLayout codeLayout3,
      @NonNull SmsCodeLayout codeLayout4, @NonNull ConstraintLayout codeTextViewsLayout,
      @NonNull RelativeLayout relativeLayout, @NonNull TextView cantGetCodeText,
      @NonNull TextView cantGetCodeSolutionText, @NonNull TextView checkCodeSentText,
      @NonNull TextView checkSloganText, @NonNull TextView codeErrorText,
      @NonNull TextView codeSentHintText, @NonNull TextView countDownText,
      @NonNull TextView voiceCodeText) {
    this.rootView = rootView;
    this.emailCodeCantReceiveGroup = emailCodeCantReceiveGroup;
    this.ivCloseCodeCheck = closeCodeCheckImage;
    this.mEtCodeReal = codeEditText;
    this.bgImage = bgImage;
    this.mLCode1 = codeLayout1;
    this.mLCode2 = codeLayout2;
    this.mLCode3 = codeLayout3;
    this.mLCode4 = codeLayout4;
    this.codeTextViewsLayout = codeTextViewsLayout;
    this.relativeLayout = relativeLayout;
    this.cantGetCodeText = cantGetCodeText;
    this.cantGetCodeSolutionText = cantGetCodeSolutionText;
    this.checkCodeSentText = checkCodeSentText;
    this.checkSloganText = checkSloganText;
    this.tvCodeError = codeErrorText;
    this.codeSentHintText = codeSentHintText;
    this.tvCountDown = countDownText;
    this.tvVoiceCode = voiceCodeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCodeCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root rather than parent, which is what
    // bind needs. If attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_code_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCodeCheckBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it still holds the id that failed.
    // Views found earlier are discarded, and no partly filled binding is ever returned.
    missingId: {
      id = R.id.gpEmailCodeCantReceive;
      Group emailCodeCantReceiveGroup = ViewBindings.findChildViewById(rootView, id);
      if (emailCodeCantReceiveGroup == null) {
        break missingId;
      }

      id = R.id.iv_close_code_check;
      ImageView closeCodeCheckImage = ViewBindings.findChildViewById(rootView, id);
      if (closeCodeCheckImage == null) {
        break missingId;
      }

      id = R.id.mEtCodeReal;
      EditText codeEditText = ViewBindings.findChildViewById(rootView, id);
      if (codeEditText == null) {
        break missingId;
      }

      id = R.id.mIvBg;
      ImageView bgImage = ViewBindings.findChildViewById(rootView, id);
      if (bgImage == null) {
        break missingId;
      }

      id = R.id.mLCode1;
      SmsCodeLayout codeLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (codeLayout1 == null) {
        break missingId;
      }

      id = R.id.mLCode2;
      SmsCodeLayout codeLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (codeLayout2 == null) {
        break missingId;
      }

      id = R.id.mLCode3;
      SmsCodeLayout codeLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (codeLayout3 == null) {
        break missingId;
      }

      id = R.id.mLCode4;
      SmsCodeLayout codeLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (codeLayout4 == null) {
        break missingId;
      }

      id = R.id.mLayoutCodeTextViews;
      ConstraintLayout codeTextViewsLayout = ViewBindings.findChildViewById(rootView, id);
      if (codeTextViewsLayout == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.tvCantGetCode;
      TextView cantGetCodeText = ViewBindings.findChildViewById(rootView, id);
      if (cantGetCodeText == null) {
        break missingId;
      }

      id = R.id.tvCantGetCodeSolution;
      TextView cantGetCodeSolutionText = ViewBindings.findChildViewById(rootView, id);
      if (cantGetCodeSolutionText == null) {
        break missingId;
      }

      id = R.id.tvCheckCodeSent;
      TextView checkCodeSentText = ViewBindings.findChildViewById(rootView, id);
      if (checkCodeSentText == null) {
        break missingId;
      }

      id = R.id.tvCheckSlogan;
      TextView checkSloganText = ViewBindings.findChildViewById(rootView, id);
      if (checkSloganText == null) {
        break missingId;
      }

      id = R.id.tvCodeError;
      TextView codeErrorText = ViewBindings.findChildViewById(rootView, id);
      if (codeErrorText == null) {
        break missingId;
      }

      id = R.id.tvCodeSentHint;
      TextView codeSentHintText = ViewBindings.findChildViewById(rootView, id);
      if (codeSentHintText == null) {
        break missingId;
      }

      id = R.id.tvCountDown;
      TextView countDownText = ViewBindings.findChildViewById(rootView, id);
      if (countDownText == null) {
        break missingId;
      }

      id = R.id.tvVoiceCode;
      TextView voiceCodeText = ViewBindings.findChildViewById(rootView, id);
      if (voiceCodeText == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups found a view; the cast also requires the root to be
      // a ConstraintLayout.
      return new FragmentCodeCheckBinding((ConstraintLayout) rootView, emailCodeCantReceiveGroup,
          closeCodeCheckImage, codeEditText, bgImage, codeLayout1, codeLayout2, codeLayout3,
          codeLayout4, codeTextViewsLayout, relativeLayout, cantGetCodeText, cantGetCodeSolutionText,
          checkCodeSentText, checkSloganText, codeErrorText, codeSentHintText, countDownText,
          voiceCodeText);
    }
    // getResourceName turns the failing id into package:type/entry form; for example, when the
    // background image is absent the message ends in id/mIvBg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
