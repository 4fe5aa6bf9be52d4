/*
 * Binds the layout_include_adjust_volume layout, a ConstraintLayout root holding a RecyclerView
 * list and a title TextView. Either inflate overload creates the view tree and passes its root to
 * bind. bind resolves both children by id and returns the binding, or throws naming the id that is
 * absent.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class LayoutIncludeAdjustVolumeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from the view with id rvVolume and exposed under the name recyclerView.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView tvTitle;

    private LayoutIncludeAdjustVolumeBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView rvVolume, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.recyclerView = rvVolume;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and without attaching; with a null parent the
     * inflater does not turn the root's layout attributes into LayoutParams, so the caller
     * supplies them when adding the view.
     */
    @NonNull
    public static LayoutIncludeAdjustVolumeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutIncludeAdjustVolumeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The attach flag is always false here and attaching is done by hand below, because
        // inflating with attach true would return the parent instead of the layout root that bind
        // needs.
        View root = inflater.inflate(R.layout.layout_include_adjust_volume, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutIncludeAdjustVolumeBinding bind(@NonNull View rootView) {
        int id;
        // rvVolume is checked before tvTitle, so if both are absent the exception names rvVolume.
        missingId: {
            id = R.id.rvVolume;
            RecyclerView rvVolume = ViewBindings.findChildViewById(rootView, id);
            if (rvVolume == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new LayoutIncludeAdjustVolumeBinding((ConstraintLayout) rootView, rvVolume,
                    tvTitle);
        }
        // Reached only through a break; id still holds the lookup that failed, and its resource
        // name goes into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
