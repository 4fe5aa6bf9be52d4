/*
 * Wraps a caller-supplied FrameLayout as a view binding with no child references; getRoot returns
 * that same root.
 */
package com.synotor.bluemango.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LanguagesRecycleItemBinding implements ViewBinding {
    @NonNull
    private FrameLayout rootView;

    public LanguagesRecycleItemBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

}
