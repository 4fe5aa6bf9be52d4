/*
 * Binds an existing ConstraintLayout root that holds three ConstraintLayout Groups and seven
 * TextViews for the host-late, late-count and waiting states. There is no inflate here, so callers
 * must already have the view and pass it to bind. bind resolves all ten children by id in a fixed
 * order, then builds the binding through the private constructor or throws naming the first
 * missing id. Each Group changes the visibility of the views it references together, so callers
 * can switch a whole state on or off through one field.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class LayoutIncludeClassHostBeLateBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A ConstraintLayout Group; setting its visibility applies to every view it references, not to
     * a view of its own.
     */
    @NonNull
    public final Group groupClassWaiting;

    @NonNull
    public final Group groupHostBeLate;

    /**
     * A separate Group from groupHostBeLate, so the late-count views can be shown or hidden on
     * their own.
     */
    @NonNull
    public final Group groupHostBeLateCount;

    @NonNull
    public final TextView tvHostLateContent;

    @NonNull
    public final TextView tvHostLateTitle;

    @NonNull
    public final TextView tvHostLateWait;

    @NonNull
    public final TextView tvHostWaiting;

    @NonNull
    public final TextView tvLateCountContent;

    @NonNull
    public final TextView tvLateCountTitle;

    @NonNull
    public final TextView tvLateCountWait;

    private LayoutIncludeClassHostBeLateBinding(@NonNull ConstraintLayout rootView,
            @NonNull Group groupClassWaiting, @NonNull Group groupHostBeLate,
            @NonNull Group groupHostBeLateCount, @NonNull TextView tvHostLateContent,
            @NonNull TextView tvHostLateTitle, @NonNull TextView tvHostLateWait,
            @NonNull TextView tvHostWaiting, @NonNull TextView tvLateCountContent,
            @NonNull TextView tvLateCountTitle, @NonNull TextView tvLateCountWait) {
        this.rootView = rootView;
        this.groupClassWaiting = groupClassWaiting;
        this.groupHostBeLate = groupHostBeLate;
        this.groupHostBeLateCount = groupHostBeLateCount;
        this.tvHostLateContent = tvHostLateContent;
        this.tvHostLateTitle = tvHostLateTitle;
        this.tvHostLateWait = tvHostLateWait;
        this.tvHostWaiting = tvHostWaiting;
        this.tvLateCountContent = tvLateCountContent;
        this.tvLateCountTitle = tvLateCountTitle;
        this.tvLateCountWait = tvLateCountWait;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutIncludeClassHostBeLateBinding bind(@NonNull View rootView) {
        int id;
        // The lookups run groups first, then text views in the order of their ids. On the first
        // null, control jumps past the return with id still set to that lookup, which the message
        // below reports.
        missingId: {
            id = R.id.group_class_waiting;
            Group groupClassWaiting = ViewBindings.findChildViewById(rootView, id);
            if (groupClassWaiting == null) {
                break missingId;
            }

            id = R.id.group_host_be_late;
            Group groupHostBeLate = ViewBindings.findChildViewById(rootView, id);
            if (groupHostBeLate == null) {
                break missingId;
            }

            id = R.id.group_host_be_late_count;
            Group groupHostBeLateCount = ViewBindings.findChildViewById(rootView, id);
            if (groupHostBeLateCount == null) {
                break missingId;
            }

            id = R.id.tv_host_late_content;
            TextView tvHostLateContent = ViewBindings.findChildViewById(rootView, id);
            if (tvHostLateContent == null) {
                break missingId;
            }

            id = R.id.tv_host_late_title;
            TextView tvHostLateTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvHostLateTitle == null) {
                break missingId;
            }

            id = R.id.tv_host_late_wait;
            TextView tvHostLateWait = ViewBindings.findChildViewById(rootView, id);
            if (tvHostLateWait == null) {
                break missingId;
            }

            id = R.id.tv_host_waiting;
            TextView tvHostWaiting = ViewBindings.findChildViewById(rootView, id);
            if (tvHostWaiting == null) {
                break missingId;
            }

            id = R.id.tv_late_count_content;
            TextView tvLateCountContent = ViewBindings.findChildViewById(rootView, id);
            if (tvLateCountContent == null) {
                break missingId;
            }

            id = R.id.tv_late_count_title;
            TextView tvLateCountTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvLateCountTitle == null) {
                break missingId;
            }

            id = R.id.tv_late_count_wait;
            TextView tvLateCountWait = ViewBindings.findChildViewById(rootView, id);
            if (tvLateCountWait == null) {
                break missingId;
            }

            // The cast needs the root to be a ConstraintLayout; the ten children are passed in the
            // same order as the constructor's parameters.
            return new LayoutIncludeClassHostBeLateBinding((ConstraintLayout) rootView,
                    groupClassWaiting, groupHostBeLate, groupHostBeLateCount, tvHostLateContent,
                    tvHostLateTitle, tvHostLateWait, tvHostWaiting, tvLateCountContent,
                    tvLateCountTitle, tvLateCountWait);
        }
        // Resolves the failed id to its resource name so the NullPointerException shows which of
        // the ten views was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
