/*
 * Typed view binding for window_video_chat_more_popup. inflate builds the layout, then bind finds
 * its seven required children by id and passes them to the private constructor. bind casts the
 * root to LinearLayout, so the layout's root must be one. A layout that drops or renames any of
 * these ids fails here in bind, not later when the field is used.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

/**
 * Binding for the video chat "more" popup: resolution choices, add member, mode switch, practice
 * toggle and reset.
 */
public final class WindowVideoChatMorePopupBinding implements ViewBinding {
  /**
   * The inflated root itself, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llReset;

  @NonNull
  public final SwitchCompat practiceToggle;

  @NonNull
  public final TextView tvAddMember;

  @NonNull
  public final TextView tvHighResolution;

  @NonNull
  public final TextView tvStandardResolution;

  @NonNull
  public final TextView tvSwitchMode;

  @NonNull
  public final TextView tvUltimateResolution;

  private WindowVideoChatMorePopupBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llReset, @NonNull SwitchCompat practiceToggle,
      @NonNull TextView tvAddMember, @NonNull TextView tvHighResolution,
      @NonNull TextView tvStandardResolution, @NonNull TextView tvSwitchMode,
      @NonNull TextView tvUltimateResolution) {
    this.rootView = rootView;
    this.llReset = llReset;
    this.practiceToggle = practiceToggle;
    this.tvAddMember = tvAddMember;
    this.tvHighResolution = tvHighResolution;
    this.tvStandardResolution = tvStandardResolution;
    this.tvSwitchMode = tvSwitchMode;
    this.tvUltimateResolution = tvUltimateResolution;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WindowVideoChatMorePopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WindowVideoChatMorePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and calling addView below keeps root as the layout's root rather than
    // the parent. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.window_video_chat_more_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WindowVideoChatMorePopupBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order, and each sets id first, so a break leaves id pointing at the
    // first missing view, which the exception then names.
    missingId: {
      id = R.id.llReset;
      LinearLayout llReset = ViewBindings.findChildViewById(rootView, id);
      if (llReset == null) {
        break missingId;
      }

      id = R.id.practiceToggle;
      // The generic result is cast to the assigned type, so a view with this id but of another
      // type throws ClassCastException here instead of taking the missing-id path.
      SwitchCompat practiceToggle = ViewBindings.findChildViewById(rootView, id);
      if (practiceToggle == null) {
        break missingId;
      }

      id = R.id.tvAddMember;
      TextView tvAddMember = ViewBindings.findChildViewById(rootView, id);
      if (tvAddMember == null) {
        break missingId;
      }

      id = R.id.tvHighResolution;
      TextView tvHighResolution = ViewBindings.findChildViewById(rootView, id);
      if (tvHighResolution == null) {
        break missingId;
      }

      id = R.id.tvStandardResolution;
      TextView tvStandardResolution = ViewBindings.findChildViewById(rootView, id);
      if (tvStandardResolution == null) {
        break missingId;
      }

      id = R.id.tvSwitchMode;
      TextView tvSwitchMode = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchMode == null) {
        break missingId;
      }

      id = R.id.tvUltimateResolution;
      TextView tvUltimateResolution = ViewBindings.findChildViewById(rootView, id);
      if (tvUltimateResolution == null) {
        break missingId;
      }

      // Only this path builds a binding, reached once all seven views were found.
      return new WindowVideoChatMorePopupBinding((LinearLayout) rootView, llReset, practiceToggle,
          tvAddMember, tvHighResolution, tvStandardResolution, tvSwitchMode, tvUltimateResolution);
    }
    // The first missing child's full resource name, used in the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
