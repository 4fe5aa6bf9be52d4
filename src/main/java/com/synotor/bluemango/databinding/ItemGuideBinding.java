/*
 * Binds an already inflated view tree rooted at a ConstraintLayout. Only bind is offered, so the
 * caller inflates the view and passes it in. bind looks up five IDs in order and throws a
 * NullPointerException naming the first absent one.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class ItemGuideBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivGuide;

    @NonNull
    public final ImageView ivGuideBg;

    @NonNull
    public final TextView tvGuideDesc;

    @NonNull
    public final TextView tvGuideTitle;

    /**
     * Plain View found under R.id.vBaseBottom; the field drops the v prefix of its ID.
     */
    @NonNull
    public final View baseBottom;

    private ItemGuideBinding(@NonNull ConstraintLayout rootView,
                             @NonNull ImageView ivGuide,
                             @NonNull ImageView ivGuideBg,
                             @NonNull TextView tvGuideDesc,
                             @NonNull TextView tvGuideTitle,
                             @NonNull View baseBottom) {
        this.rootView = rootView;
        this.ivGuide = ivGuide;
        this.ivGuideBg = ivGuideBg;
        this.tvGuideDesc = tvGuideDesc;
        this.tvGuideTitle = tvGuideTitle;
        this.baseBottom = baseBottom;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Requires rootView to be a ConstraintLayout containing all five IDs; with no inflate method
     * here, the layout resource is chosen by the caller.
     */
    @NonNull
    public static ItemGuideBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.iv_guide;
            ImageView ivGuide = ViewBindings.findChildViewById(rootView, id);
            if (ivGuide == null) {
                break missingId;
            }

            id = R.id.iv_guide_bg;
            ImageView ivGuideBg = ViewBindings.findChildViewById(rootView, id);
            if (ivGuideBg == null) {
                break missingId;
            }

            id = R.id.tv_guide_desc;
            TextView tvGuideDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvGuideDesc == null) {
                break missingId;
            }

            id = R.id.tv_guide_title;
            TextView tvGuideTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvGuideTitle == null) {
                break missingId;
            }

            id = R.id.vBaseBottom;
            View baseBottom = ViewBindings.findChildViewById(rootView, id);
            if (baseBottom == null) {
                break missingId;
            }

            // The cast of the root comes last, so a wrong root class is reported as
            // ClassCastException only once every child has been found.
            return new ItemGuideBinding((ConstraintLayout) rootView, ivGuide, ivGuideBg, tvGuideDesc, tvGuideTitle, baseBottom);
        }
        // Example: if only tv_guide_title is missing, the earlier three lookups succeed, id ends
        // as R.id.tv_guide_title, and that name appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
