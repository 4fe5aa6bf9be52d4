/*
 * Holds a caller-supplied ConstraintLayout and returns that same reference from getRoot, without
 * any lookup or null check.
 */
package com.synotor.bluemango.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemCameraPickBinding implements ViewBinding {
    private ConstraintLayout rootView;

    public ItemCameraPickBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
