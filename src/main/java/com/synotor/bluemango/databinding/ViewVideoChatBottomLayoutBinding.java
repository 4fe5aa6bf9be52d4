/*
 * Binds a horizontally scrolling bottom bar, its container and six text controls to final fields.
 * There is no inflate method, so callers must pass an already inflated view to bind. bind requires
 * each of the seven children in order and throws naming the first one it cannot find.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class ViewVideoChatBottomLayoutBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  /**
   * Same object as rootView; bind casts the root once and passes it to both constructor slots.
   */
  @NonNull
  public final HorizontalScrollView scrollView;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final TextView tvHangup;

  @NonNull
  public final TextView tvMute;

  @NonNull
  public final TextView tvMuteAll;

  @NonNull
  public final TextView tvShareScreen;

  @NonNull
  public final TextView tvStopAll;

  @NonNull
  public final TextView tvVolume;

  private ViewVideoChatBottomLayoutBinding(@NonNull HorizontalScrollView rootView,
      @NonNull HorizontalScrollView scrollView, @NonNull LinearLayout llContainer,
      @NonNull TextView tvHangup, @NonNull TextView tvMute, @NonNull TextView tvMuteAll,
      @NonNull TextView tvShareScreen, @NonNull TextView tvStopAll, @NonNull TextView tvVolume) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.llContainer = llContainer;
    this.tvHangup = tvHangup;
    this.tvMute = tvMute;
    this.tvMuteAll = tvMuteAll;
    this.tvShareScreen = tvShareScreen;
    this.tvStopAll = tvStopAll;
    this.tvVolume = tvVolume;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoChatBottomLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so breaking out leaves id holding the missing child's
    // ID.
    missingId: {
      // This cast comes before any lookup, so a root that is not a HorizontalScrollView throws
      // ClassCastException before any missing child is reported.
      HorizontalScrollView scrollView = (HorizontalScrollView) rootView;

      id = R.id.llContainer;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.tvHangup;
      TextView tvHangup = ViewBindings.findChildViewById(rootView, id);
      if (tvHangup == null) {
        break missingId;
      }

      id = R.id.tvMute;
      TextView tvMute = ViewBindings.findChildViewById(rootView, id);
      if (tvMute == null) {
        break missingId;
      }

      id = R.id.tvMuteAll;
      TextView tvMuteAll = ViewBindings.findChildViewById(rootView, id);
      if (tvMuteAll == null) {
        break missingId;
      }

      id = R.id.tvShareScreen;
      TextView tvShareScreen = ViewBindings.findChildViewById(rootView, id);
      if (tvShareScreen == null) {
        break missingId;
      }

      id = R.id.tvStopAll;
      TextView tvStopAll = ViewBindings.findChildViewById(rootView, id);
      if (tvStopAll == null) {
        break missingId;
      }

      id = R.id.tvVolume;
      TextView tvVolume = ViewBindings.findChildViewById(rootView, id);
      if (tvVolume == null) {
        break missingId;
      }

      return new ViewVideoChatBottomLayoutBinding((HorizontalScrollView) rootView, scrollView,
          llContainer, tvHangup, tvMute, tvMuteAll, tvShareScreen, tvStopAll, tvVolume);
    }
    // Only reached through a break, when id names the first child not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
