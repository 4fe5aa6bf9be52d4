/*
 * Gives typed access to the views of the storage management layout, whose root is a
 * ConstraintLayout. The static bind method looks up nine required children by id in a fixed order
 * and stops at the first one that is missing, reporting its id in a NullPointerException.
 * Otherwise it passes all of them to the private constructor, which stores them in final fields.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

/**
 * @noinspection ALL
 */
public final class ActivityStorageManageBinding implements ViewBinding {
  /**
   * Returned by getRoot. The constraintLayout field holds the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAutoClean;

  @NonNull
  public final ConstraintLayout clRemoveAudioCache;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView ivAudioCacheRightArrow;

  @NonNull
  public final LinearLayout llSetting;

  @NonNull
  public final SwitchCompat switchAutoCleanup;

  /**
   * Filled from the view with id toolbar, which is an appcompat Toolbar.
   */
  @NonNull
  public final Toolbar topbar;

  /**
   * Filled from the view with id tvAudioCacheSize, so the field and id names differ.
   */
  @NonNull
  public final TextView audioCacheSizeText;

  @NonNull
  public final TextView tvCleanCache;

  @NonNull
  public final TextView tvCleanUp;

  private ActivityStorageManageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAutoClean, @NonNull ConstraintLayout clRemoveAudioCache,
      @NonNull ConstraintLayout constraintLayout, @NonNull ImageView ivAudioCacheRightArrow,
      @NonNull LinearLayout llSetting, @NonNull SwitchCompat switchAutoCleanup,
      @NonNull Toolbar topbar, @NonNull TextView tvAudioCacheSize, @NonNull TextView tvCleanCache,
      @NonNull TextView tvCleanUp) {
    this.rootView = rootView;
    this.clAutoClean = clAutoClean;
    this.clRemoveAudioCache = clRemoveAudioCache;
    this.constraintLayout = constraintLayout;
    this.ivAudioCacheRightArrow = ivAudioCacheRightArrow;
    this.llSetting = llSetting;
    this.switchAutoCleanup = switchAutoCleanup;
    this.topbar = topbar;
    this.audioCacheSizeText = tvAudioCacheSize;
    this.tvCleanCache = tvCleanCache;
    this.tvCleanUp = tvCleanUp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStorageManageBinding bind(@NonNull View rootView) {
    // Records the id being looked up so that, after a break, the failure message can name the
    // missing view.
    int id;
    missingId: {
      id = R.id.cl_auto_clean;
      ConstraintLayout clAutoClean = ViewBindings.findChildViewById(rootView, id);
      if (clAutoClean == null) {
        break missingId;
      }

      id = R.id.clRemoveAudioCache;
      ConstraintLayout clRemoveAudioCache = ViewBindings.findChildViewById(rootView, id);
      if (clRemoveAudioCache == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so a root of the wrong type raises a
      // ClassCastException only once cl_auto_clean and clRemoveAudioCache have both been found. If
      // either of those is missing, the NullPointerException below comes first.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.ivAudioCacheRightArrow;
      ImageView ivAudioCacheRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivAudioCacheRightArrow == null) {
        break missingId;
      }

      id = R.id.llSetting;
      LinearLayout llSetting = ViewBindings.findChildViewById(rootView, id);
      if (llSetting == null) {
        break missingId;
      }

      id = R.id.switchAutoCleanup;
      SwitchCompat switchAutoCleanup = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoCleanup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      id = R.id.tvAudioCacheSize;
      TextView tvAudioCacheSize = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioCacheSize == null) {
        break missingId;
      }

      id = R.id.tvCleanCache;
      TextView tvCleanCache = ViewBindings.findChildViewById(rootView, id);
      if (tvCleanCache == null) {
        break missingId;
      }

      id = R.id.tvCleanUp;
      TextView tvCleanUp = ViewBindings.findChildViewById(rootView, id);
      if (tvCleanUp == null) {
        break missingId;
      }

      // All nine lookups succeeded. The root goes in twice, as rootView and as constraintLayout.
      return new ActivityStorageManageBinding((ConstraintLayout) rootView, clAutoClean,
          clRemoveAudioCache, constraintLayout, ivAudioCacheRightArrow, llSetting,
          switchAutoCleanup, topbar, tvAudioCacheSize, tvCleanCache, tvCleanUp);
    }
    // Converts the recorded numeric id into its resource name, so the message says which of the
    // nine views is absent. For example, the name ends in id/switchAutoCleanup when the four
    // lookups before it succeeded and that one failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
