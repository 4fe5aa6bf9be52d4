/*
 * Wraps the layout_keyboard_view layout, whose root is a FrameLayout with no child references. The
 * inflate overloads create the view and pass it to bind. bind only checks the root for null and
 * casts it to FrameLayout.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.synotor.bluemango.android.R;

public final class LayoutKeyboardViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private LayoutKeyboardViewBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the root's layout attributes are not applied
     * until a caller adds it to a parent.
     */
    @NonNull
    public static LayoutKeyboardViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutKeyboardViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false so the inflater returns the layout root; attaching happens below
        // only when requested, and then parent must be non-null.
        View root = inflater.inflate(R.layout.layout_keyboard_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutKeyboardViewBinding bind(@NonNull View rootView) {
        // Unlike the other bind methods, there are no children to look up, so the only check is on
        // the root itself, and the exception names the parameter.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a FrameLayout throws ClassCastException here.
        return new LayoutKeyboardViewBinding((FrameLayout) rootView);
    }

}
