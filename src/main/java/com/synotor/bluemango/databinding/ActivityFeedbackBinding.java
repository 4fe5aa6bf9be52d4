/*
 * Wraps an inflated feedback screen so its views are reached as typed final fields rather than
 * repeated lookups. The static bind method looks up each view under a given root once, in a fixed
 * order, and passes them all to the private constructor. getRoot returns that root to whoever
 * displays it. Seven views must be present and one ConstraintLayout may be missing. A missing
 * required view stops binding with a NullPointerException that names it.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

/**
 * Every field is final and set once by the constructor, so an instance never changes after bind
 * returns it.
 */
public final class ActivityFeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Can hold null, so callers must check it before use; bind stores whatever the lookup returned
   * and does not fail on it.
   */
  @Nullable
  public final ConstraintLayout layoutFeedback;

  @NonNull
  public final LinearLayout feedbackCard;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvContactUs;

  @NonNull
  public final TextView tvFeedback;

  @NonNull
  public final TextView tvQA;

  @NonNull
  public final TextView tvReport;

  private ActivityFeedbackBinding(@NonNull ConstraintLayout rootView,
      @Nullable ConstraintLayout layoutFeedback, @NonNull LinearLayout feedbackCard,
      @NonNull NestedScrollView scrollView, @NonNull Toolbar toolbar,
      @NonNull TextView contactUsText, @NonNull TextView feedbackText, @NonNull TextView qaText,
      @NonNull TextView reportText) {
    this.rootView = rootView;
    this.layoutFeedback = layoutFeedback;
    this.feedbackCard = feedbackCard;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.tvContactUs = contactUsText;
    this.tvFeedback = feedbackText;
    this.tvQA = qaText;
    this.tvReport = reportText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each required lookup first writes its ID into id and then leaves the labeled block on null, so
   * after the block id holds the first missing view. Example: if ll_feedback_card and toolbar are
   * both absent, the card check breaks first and the message names ll_feedback_card, because later
   * lookups never run. The optional lookup does not touch id.
   */
  @NonNull
  public static ActivityFeedbackBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Optional view: may be absent in some layout variants
      ConstraintLayout layoutFeedback = ViewBindings.findChildViewById(rootView, R.id.layoutFeedback);

      id = R.id.ll_feedback_card;
      LinearLayout feedbackCard = ViewBindings.findChildViewById(rootView, id);
      if (feedbackCard == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvContactUs;
      TextView contactUsText = ViewBindings.findChildViewById(rootView, id);
      if (contactUsText == null) {
        break missingId;
      }

      id = R.id.tvFeedback;
      TextView feedbackText = ViewBindings.findChildViewById(rootView, id);
      if (feedbackText == null) {
        break missingId;
      }

      id = R.id.tvQA;
      TextView qaText = ViewBindings.findChildViewById(rootView, id);
      if (qaText == null) {
        break missingId;
      }

      id = R.id.tvReport;
      TextView reportText = ViewBindings.findChildViewById(rootView, id);
      if (reportText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ConstraintLayout.
      return new ActivityFeedbackBinding((ConstraintLayout) rootView, layoutFeedback, feedbackCard,
          scrollView, toolbar, contactUsText, feedbackText, qaText, reportText);
    }
    // Reached only when a break fires. getResourceName turns the numeric ID into its full
    // package:type/entry name so the exception text says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
