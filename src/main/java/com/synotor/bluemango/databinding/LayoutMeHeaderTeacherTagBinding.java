/*
 * Wraps a ConstraintLayout holding two text views, which LayoutMeHeaderNormalBinding binds through
 * its include. bind checks tv_teacher_active and then tv_teacher_assistant, throwing a
 * NullPointerException that names whichever is missing first. Otherwise it returns a binding with
 * both fields set.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

/** The generated view binding for {@code layout_me_header_teacher_tag.xml}. */
public final class LayoutMeHeaderTeacherTagBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvTeacherActive;

  @NonNull
  public final TextView tvTeacherAssistant;

  private LayoutMeHeaderTeacherTagBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvTeacherActive, @NonNull TextView tvTeacherAssistant) {
    this.rootView = rootView;
    this.tvTeacherActive = tvTeacherActive;
    this.tvTeacherAssistant = tvTeacherAssistant;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMeHeaderTeacherTagBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_teacher_active;
      TextView tvTeacherActive = ViewBindings.findChildViewById(rootView, id);
      if (tvTeacherActive == null) {
        break missingId;
      }

      id = R.id.tv_teacher_assistant;
      TextView tvTeacherAssistant = ViewBindings.findChildViewById(rootView, id);
      if (tvTeacherAssistant == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout. When this is called from the header binding, rootView
      // is the view found under include_teacher_tag, so that include's root needs this type.
      return new LayoutMeHeaderTeacherTagBinding((ConstraintLayout) rootView, tvTeacherActive,
          tvTeacherAssistant);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
