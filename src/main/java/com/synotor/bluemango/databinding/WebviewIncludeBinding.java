/*
 * Binds a web view screen's container, two progress indicators, startup error panel, retry button
 * and web view to final fields on a FrameLayout root. Only bind is provided, so callers pass a
 * view they have already inflated. bind requires all six children in order and throws naming the
 * first one missing.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.view.NestedWebView;

public final class WebviewIncludeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flWebViewContainer;

  @NonNull
  public final ProgressBar progress;

  /**
   * Typed as ContentLoadingProgressBar rather than ProgressBar, so callers can use that class's
   * show and hide calls.
   */
  @NonNull
  public final ContentLoadingProgressBar webContentLoading;

  @NonNull
  public final LinearLayout webStartupError;

  /**
   * startupRetryButton is filled from the child with ID web_startup_retry.
   */
  @NonNull
  public final Button startupRetryButton;

  @NonNull
  public final NestedWebView webView;

  private WebviewIncludeBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flWebViewContainer, @NonNull ProgressBar progress,
      @NonNull ContentLoadingProgressBar webContentLoading,
      @NonNull LinearLayout webStartupError, @NonNull Button webStartupRetry,
      @NonNull NestedWebView webView) {
    this.rootView = rootView;
    this.flWebViewContainer = flWebViewContainer;
    this.progress = progress;
    this.webContentLoading = webContentLoading;
    this.webStartupError = webStartupError;
    this.startupRetryButton = webStartupRetry;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewIncludeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID first, so after a break id identifies the child that was absent.
    missingId: {
      id = R.id.fl_web_view_container;
      FrameLayout flWebViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (flWebViewContainer == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.web_content_loading;
      ContentLoadingProgressBar webContentLoading = ViewBindings.findChildViewById(rootView, id);
      if (webContentLoading == null) {
        break missingId;
      }

      id = R.id.web_startup_error;
      LinearLayout webStartupError = ViewBindings.findChildViewById(rootView, id);
      if (webStartupError == null) {
        break missingId;
      }

      id = R.id.web_startup_retry;
      Button webStartupRetry = ViewBindings.findChildViewById(rootView, id);
      if (webStartupRetry == null) {
        break missingId;
      }

      id = R.id.webView;
      NestedWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after every child is found and throws ClassCastException
      // for a root of another type.
      return new WebviewIncludeBinding((FrameLayout) rootView, flWebViewContainer, progress,
          webContentLoading, webStartupError, webStartupRetry, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
