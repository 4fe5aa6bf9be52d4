/*
 * Gives typed access to the item_gallery_pick layout: a ConstraintLayout root with two ImageViews
 * and two TextViews. Either inflate overload ends in bind, which finds the four IDs in order and
 * throws a NullPointerException naming the first one missing. Callers therefore get either a fully
 * bound item or an exception.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class ItemGalleryPickBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView ivVideo;

    @NonNull
    public final TextView tvCheckbox;

    @NonNull
    public final TextView tvDuration;

    private ItemGalleryPickBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull ImageView imageView,
                                   @NonNull ImageView ivVideo,
                                   @NonNull TextView tvCheckbox,
                                   @NonNull TextView tvDuration) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.ivVideo = ivVideo;
        this.tvCheckbox = tvCheckbox;
        this.tvDuration = tvDuration;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGalleryPickBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload with no parent: the inflated root gets no layout parameters from a
        // parent and is never attached, so the caller decides where to add it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemGalleryPickBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false here means the inflater never attaches; attachment, if requested, is the addView
        // below, which needs a non-null parent.
        View rootView = inflater.inflate(R.layout.item_gallery_pick, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static ItemGalleryPickBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.ivVideo;
            ImageView ivVideo = ViewBindings.findChildViewById(rootView, id);
            if (ivVideo == null) {
                break missingId;
            }

            id = R.id.tvCheckbox;
            TextView tvCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (tvCheckbox == null) {
                break missingId;
            }

            id = R.id.tvDuration;
            TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
            if (tvDuration == null) {
                break missingId;
            }

            // The root is cast only here, after all four lookups, so a root that is not a
            // ConstraintLayout fails with ClassCastException rather than the missing-view error.
            return new ItemGalleryPickBinding((ConstraintLayout) rootView, imageView, ivVideo, tvCheckbox,
                    tvDuration);
        }
        // Example: if imageView and ivVideo are found but tvCheckbox is not, id is R.id.tvCheckbox
        // and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
