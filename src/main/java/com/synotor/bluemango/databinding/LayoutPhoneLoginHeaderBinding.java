/*
 * Binds a phone-login header: a LinearLayout holding a close icon and a slogan text view. bind
 * requires both ids and throws a NullPointerException naming the first one absent. Otherwise it
 * returns a binding whose getRoot is the LinearLayout passed in.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

/** The generated view binding for {@code layout_phone_login_header.xml}. */
public final class LayoutPhoneLoginHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClosePhoneLogin;

  @NonNull
  public final TextView tvLoginSlogan;

  private LayoutPhoneLoginHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivClosePhoneLogin, @NonNull TextView tvLoginSlogan) {
    this.rootView = rootView;
    this.ivClosePhoneLogin = ivClosePhoneLogin;
    this.tvLoginSlogan = tvLoginSlogan;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPhoneLoginHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_close_phone_login;
      ImageView ivClosePhoneLogin = ViewBindings.findChildViewById(rootView, id);
      if (ivClosePhoneLogin == null) {
        break missingId;
      }

      // This id is camel case while the one above is snake case; each R.id constant must match the
      // XML spelling exactly.
      id = R.id.tvLoginSlogan;
      TextView tvLoginSlogan = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginSlogan == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails this cast with
      // ClassCastException after both lookups succeed.
      return new LayoutPhoneLoginHeaderBinding((LinearLayout) rootView, ivClosePhoneLogin,
          tvLoginSlogan);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
