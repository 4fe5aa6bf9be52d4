/*
 * Wraps a LinearLayout supplied by the caller; getRoot returns exactly that reference, with no
 * lookup or null check.
 */
package com.synotor.bluemango.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class GallerySelectWindowBinding implements ViewBinding {
    private LinearLayout rootView;

    public GallerySelectWindowBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
