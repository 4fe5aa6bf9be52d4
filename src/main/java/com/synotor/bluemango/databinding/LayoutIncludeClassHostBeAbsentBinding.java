/*
 * Binds the layout_include_class_host_be_absent layout: a ConstraintLayout root with an image and
 * four TextViews for a title, content, hint and an exit action. inflate creates the tree and
 * delegates to bind. bind finds the five children by id in a fixed order and either builds the
 * binding or throws, naming the first missing id. Some fields use names other than their ids, so
 * code that reads a field must check which id it came from.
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

public final class LayoutIncludeClassHostBeAbsentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivHostAbsent;

    /**
     * Holds the view with id tv_exit_class, passed to the constructor as tvExitClass.
     */
    @NonNull
    public final TextView exitButton;

    @NonNull
    public final TextView tvHostAbsentContent;

    /**
     * Holds the view with id tv_host_absent_hint, passed to the constructor as tvHostAbsentHint.
     */
    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView tvHostAbsentTitle;

    private LayoutIncludeClassHostBeAbsentBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView ivHostAbsent, @NonNull TextView tvExitClass,
            @NonNull TextView tvHostAbsentContent, @NonNull TextView tvHostAbsentHint,
            @NonNull TextView tvHostAbsentTitle) {
        this.rootView = rootView;
        this.ivHostAbsent = ivHostAbsent;
        this.exitButton = tvExitClass;
        this.tvHostAbsentContent = tvHostAbsentContent;
        this.hintText = tvHostAbsentHint;
        this.tvHostAbsentTitle = tvHostAbsentTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutIncludeClassHostBeAbsentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the returned view is the layout root; when attachToParent
        // is true, parent must be non-null because addView is called on it directly.
        View root = inflater.inflate(R.layout.layout_include_class_host_be_absent, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutIncludeClassHostBeAbsentBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before every lookup so the error path can name the view that failed; the
        // order is image, exit, content, hint, title, and only the first null is reported.
        missingId: {
            id = R.id.iv_host_absent;
            ImageView ivHostAbsent = ViewBindings.findChildViewById(rootView, id);
            if (ivHostAbsent == null) {
                break missingId;
            }

            id = R.id.tv_exit_class;
            TextView tvExitClass = ViewBindings.findChildViewById(rootView, id);
            if (tvExitClass == null) {
                break missingId;
            }

            id = R.id.tv_host_absent_content;
            TextView tvHostAbsentContent = ViewBindings.findChildViewById(rootView, id);
            if (tvHostAbsentContent == null) {
                break missingId;
            }

            id = R.id.tv_host_absent_hint;
            TextView tvHostAbsentHint = ViewBindings.findChildViewById(rootView, id);
            if (tvHostAbsentHint == null) {
                break missingId;
            }

            id = R.id.tv_host_absent_title;
            TextView tvHostAbsentTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvHostAbsentTitle == null) {
                break missingId;
            }

            // Requires the root to be a ConstraintLayout; a root of another type throws
            // ClassCastException after all five children were found.
            return new LayoutIncludeClassHostBeAbsentBinding((ConstraintLayout) rootView, ivHostAbsent,
                    tvExitClass, tvHostAbsentContent, tvHostAbsentHint, tvHostAbsentTitle);
        }
        // Builds the exception message from the resource name of the id whose lookup returned
        // null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
