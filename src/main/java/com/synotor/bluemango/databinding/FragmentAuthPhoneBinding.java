/*
 * Binds the fragment_auth_phone layout, a form with a phone-number input using the project's
 * EditTextWithClear, a code input, several text views and two divider views. inflate builds the
 * layout and passes the root to bind, which looks up twelve children in order and builds the
 * binding through the private constructor. The first missing child stops the lookup and is
 * reported by its resource name. Every field is final and non-null once bind returns.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.view.EditTextWithClear;

public final class FragmentAuthPhoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView boundView;

  @NonNull
  public final ConstraintLayout authCodeLayout;

  @NonNull
  public final ConstraintLayout phoneNumLayout;

  /**
   * The dividers are bound as plain View, so any view type under divider_1 and divider_2 satisfies
   * the lookup.
   */
  @NonNull
  public final View dividerOne;

  @NonNull
  public final View dividerTwo;

  @NonNull
  public final EditText authCodeInput;

  @NonNull
  public final EditTextWithClear phoneNumInput;

  @NonNull
  public final ImageView clearView;

  @NonNull
  public final TextView authCodeTitle;

  @NonNull
  public final TextView authCodeGet;

  @NonNull
  public final TextView nationCodeView;

  @NonNull
  public final TextView titleView;

  /**
   * Private; bind passes the twelve views in the declared order. Many share TextView or
   * ConstraintLayout types, so a swapped argument would still compile, and the order in bind must
   * match this list.
   */
  private FragmentAuthPhoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView boundView, @NonNull ConstraintLayout authCodeLayout,
      @NonNull ConstraintLayout phoneNumLayout, @NonNull View dividerOne, @NonNull View dividerTwo,
      @NonNull EditText authCodeInput, @NonNull EditTextWithClear phoneNumInput,
      @NonNull ImageView clearView, @NonNull TextView authCodeTitle, @NonNull TextView authCodeGet,
      @NonNull TextView nationCodeView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.boundView = boundView;
    this.authCodeLayout = authCodeLayout;
    this.phoneNumLayout = phoneNumLayout;
    this.dividerOne = dividerOne;
    this.dividerTwo = dividerTwo;
    this.authCodeInput = authCodeInput;
    this.phoneNumInput = phoneNumInput;
    this.clearView = clearView;
    this.authCodeTitle = authCodeTitle;
    this.authCodeGet = authCodeGet;
    this.nationCodeView = nationCodeView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind always gets the layout root; a given parent still supplies layout
    // params, and attaching follows only on request.
    View root = inflater.inflate(R.layout.fragment_auth_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthPhoneBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.bt_bound;
      TextView boundView = ViewBindings.findChildViewById(rootView, id);
      if (boundView == null) {
        break missingId;
      }

      id = R.id.cl_auth_code;
      ConstraintLayout authCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (authCodeLayout == null) {
        break missingId;
      }

      id = R.id.cl_phone_num;
      ConstraintLayout phoneNumLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumLayout == null) {
        break missingId;
      }

      id = R.id.divider_1;
      View dividerOne = ViewBindings.findChildViewById(rootView, id);
      if (dividerOne == null) {
        break missingId;
      }

      id = R.id.divider_2;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = R.id.et_auth_code;
      EditText authCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (authCodeInput == null) {
        break missingId;
      }

      id = R.id.et_phone_num;
      // The view under et_phone_num must be an EditTextWithClear or a subclass. A plain EditText
      // there would fail the implicit cast with a ClassCastException rather than break to the
      // missing-id report.
      EditTextWithClear phoneNumInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumInput == null) {
        break missingId;
      }

      // The ivClose id is stored in the clearView field.
      id = R.id.ivClose;
      ImageView clearView = ViewBindings.findChildViewById(rootView, id);
      if (clearView == null) {
        break missingId;
      }

      id = R.id.tv_auth_code;
      TextView authCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (authCodeTitle == null) {
        break missingId;
      }

      id = R.id.tv_auth_code_get;
      TextView authCodeGet = ViewBindings.findChildViewById(rootView, id);
      if (authCodeGet == null) {
        break missingId;
      }

      id = R.id.tv_nation_code;
      TextView nationCodeView = ViewBindings.findChildViewById(rootView, id);
      if (nationCodeView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws a ClassCastException after all
      // twelve lookups succeeded.
      return new FragmentAuthPhoneBinding((ConstraintLayout) rootView, boundView, authCodeLayout,
          phoneNumLayout, dividerOne, dividerTwo, authCodeInput, phoneNumInput, clearView,
          authCodeTitle, authCodeGet, nationCodeView, titleView);
    }
    // Only reached through a break. For example, with both et_auth_code and tv_title missing, id
    // holds et_auth_code, the earlier lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
