/*
 * Gives typed access to the six required children of R.layout.fragment_login_select and to its
 * RelativeLayout root. inflate produces the unattached root, adds it to parent on request, and
 * passes it to bind. bind resolves ids in a fixed order and throws a NullPointerException carrying
 * the resource name of the first missing view, so a half-filled binding never exists.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

/**
 * Binds R.layout.fragment_login_select. btnDebugSetting is required like every other field, so
 * each layout variant must contain R.id.btn_debug_setting or bind throws.
 */
public final class FragmentLoginSelectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnDebugSetting;

  /**
   * Bound from R.id.btn_login_phone but typed as TextView, so a Button in the layout also
   * satisfies it, since Button extends TextView.
   */
  @NonNull
  public final TextView loginPhoneText;

  /**
   * Bound from R.id.ll_sign_up_in_back.
   */
  @NonNull
  public final LinearLayout signUpInBackLayout;

  @NonNull
  public final TextView sloganText;

  @NonNull
  public final TextView sloganSubText;

  /**
   * A media3 PlayerView from R.id.videoView; the binding only holds the reference and sets up no
   * player.
   */
  @NonNull
  public final PlayerView videoView;

  private FragmentLoginSelectBinding(@NonNull RelativeLayout rootView,
      @NonNull Button debugSettingButton, @NonNull TextView loginPhoneText,
      @NonNull LinearLayout signUpInBackLayout, @NonNull TextView sloganText,
      @NonNull TextView sloganSubText, @NonNull PlayerView videoView) {
    this.rootView = rootView;
    this.btnDebugSetting = debugSettingButton;
    this.loginPhoneText = loginPhoneText;
    this.signUpInBackLayout = signUpInBackLayout;
    this.sloganText = sloganText;
    this.sloganSubText = sloganSubText;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_login_select, parent, false);
    // attachToParent true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginSelectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The debug button is checked first, so a layout lacking it reports btn_debug_setting even
      // if other ids are also missing.
      id = R.id.btn_debug_setting;
      Button debugSettingButton = ViewBindings.findChildViewById(rootView, id);
      if (debugSettingButton == null) {
        break missingId;
      }

      id = R.id.btn_login_phone;
      TextView loginPhoneText = ViewBindings.findChildViewById(rootView, id);
      if (loginPhoneText == null) {
        break missingId;
      }

      id = R.id.ll_sign_up_in_back;
      LinearLayout signUpInBackLayout = ViewBindings.findChildViewById(rootView, id);
      if (signUpInBackLayout == null) {
        break missingId;
      }

      id = R.id.tv_slogan;
      TextView sloganText = ViewBindings.findChildViewById(rootView, id);
      if (sloganText == null) {
        break missingId;
      }

      id = R.id.tv_slogan_sub;
      TextView sloganSubText = ViewBindings.findChildViewById(rootView, id);
      if (sloganSubText == null) {
        break missingId;
      }

      id = R.id.videoView;
      PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // All six lookups succeeded here; the root must also be a RelativeLayout, or the cast
      // throws.
      return new FragmentLoginSelectBinding((RelativeLayout) rootView, debugSettingButton,
          loginPhoneText, signUpInBackLayout, sloganText, sloganSubText, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
