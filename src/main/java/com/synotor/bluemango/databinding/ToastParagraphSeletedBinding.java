/*
 * Holds a LinearLayout passed to its public constructor and returns it from getRoot(); it binds no
 * child views.
 */
package com.synotor.bluemango.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ToastParagraphSeletedBinding implements ViewBinding {
  private LinearLayout rootView;

  public ToastParagraphSeletedBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
