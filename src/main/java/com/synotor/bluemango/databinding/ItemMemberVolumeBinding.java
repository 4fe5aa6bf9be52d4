/*
 * Wraps a member-volume row whose root is a ConstraintLayout and keeps direct references to its
 * name text, volume text and seek bar, so callers never search the hierarchy again. The only way
 * to create it is bind. bind looks up each child by id and passes all three to the private
 * constructor. getRoot returns the same root the binding was built from.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class ItemMemberVolumeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvVolume;

    @NonNull
    public final AppCompatSeekBar volumeSeekbar;

    private ItemMemberVolumeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvName,
            @NonNull TextView tvVolume, @NonNull AppCompatSeekBar volumeSeekbar) {
        this.rootView = rootView;
        this.tvName = tvName;
        this.tvVolume = tvVolume;
        this.volumeSeekbar = volumeSeekbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMemberVolumeBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block gives every failed lookup one shared error path. id is set before each
        // lookup so that path knows which view was absent, and only the first missing one in the
        // order tvName, tvVolume, volumeSeekbar is reported.
        missingId: {
            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tvVolume;
            TextView tvVolume = ViewBindings.findChildViewById(rootView, id);
            if (tvVolume == null) {
                break missingId;
            }

            id = R.id.volumeSeekbar;
            AppCompatSeekBar volumeSeekbar = ViewBindings.findChildViewById(rootView, id);
            if (volumeSeekbar == null) {
                break missingId;
            }

            // The cast requires rootView itself to be a ConstraintLayout; any other root type
            // throws ClassCastException here even when all three children were found.
            return new ItemMemberVolumeBinding((ConstraintLayout) rootView, tvName, tvVolume,
                    volumeSeekbar);
        }
        // Turns the numeric id back into its package:type/entry resource name so the exception
        // message names the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
