/*
 * Binds a ConstraintLayout root that holds a student asset panel: an inner ConstraintLayout, three
 * LinearLayout areas, two plain View dividers and six TextViews for coupon, lesson and mango-coin
 * labels and values. bind resolves all twelve children by id in a fixed order. It then either
 * builds the binding through the private constructor or throws, naming the first id that was not
 * found. There is no inflate method, so callers must pass an already inflated root. Once built,
 * all fields are final and keep pointing at the same views.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class LayoutMeAssetStudentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clAssetStudent;

    /**
     * Typed as a LinearLayout; the lookup in bind assigns the view with id cl_coupon_area to this
     * type.
     */
    @NonNull
    public final LinearLayout clCouponArea;

    @NonNull
    public final LinearLayout clLessonsArea;

    @NonNull
    public final LinearLayout clMangoCoinArea;

    /**
     * A plain View with no narrower type, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View divider1;

    @NonNull
    public final View divider2;

    @NonNull
    public final TextView tvCouponNumber;

    @NonNull
    public final TextView tvCoupons;

    @NonNull
    public final TextView tvLessonsComplete;

    @NonNull
    public final TextView tvLessonsLabel;

    @NonNull
    public final TextView tvMangoCoinNumber;

    @NonNull
    public final TextView tvMangoCoins;

    private LayoutMeAssetStudentBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clAssetStudent, @NonNull LinearLayout clCouponArea,
            @NonNull LinearLayout clLessonsArea, @NonNull LinearLayout clMangoCoinArea,
            @NonNull View divider1, @NonNull View divider2, @NonNull TextView tvCouponNumber,
            @NonNull TextView tvCoupons, @NonNull TextView tvLessonsComplete,
            @NonNull TextView tvLessonsLabel, @NonNull TextView tvMangoCoinNumber,
            @NonNull TextView tvMangoCoins) {
        this.rootView = rootView;
        this.clAssetStudent = clAssetStudent;
        this.clCouponArea = clCouponArea;
        this.clLessonsArea = clLessonsArea;
        this.clMangoCoinArea = clMangoCoinArea;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.tvCouponNumber = tvCouponNumber;
        this.tvCoupons = tvCoupons;
        this.tvLessonsComplete = tvLessonsComplete;
        this.tvLessonsLabel = tvLessonsLabel;
        this.tvMangoCoinNumber = tvMangoCoinNumber;
        this.tvMangoCoins = tvMangoCoins;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMeAssetStudentBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id first, so a break leaves the failing id in place. Order runs
        // containers, dividers, then text views, and the first null wins; for example, if both
        // divider2 and tvCoupons are absent, divider2 is reported.
        missingId: {
            id = R.id.cl_asset_student;
            ConstraintLayout clAssetStudent = ViewBindings.findChildViewById(rootView, id);
            if (clAssetStudent == null) {
                break missingId;
            }

            id = R.id.cl_coupon_area;
            LinearLayout clCouponArea = ViewBindings.findChildViewById(rootView, id);
            if (clCouponArea == null) {
                break missingId;
            }

            id = R.id.cl_lessons_area;
            LinearLayout clLessonsArea = ViewBindings.findChildViewById(rootView, id);
            if (clLessonsArea == null) {
                break missingId;
            }

            id = R.id.cl_mango_coin_area;
            LinearLayout clMangoCoinArea = ViewBindings.findChildViewById(rootView, id);
            if (clMangoCoinArea == null) {
                break missingId;
            }

            id = R.id.divider1;
            View divider1 = ViewBindings.findChildViewById(rootView, id);
            if (divider1 == null) {
                break missingId;
            }

            id = R.id.divider2;
            View divider2 = ViewBindings.findChildViewById(rootView, id);
            if (divider2 == null) {
                break missingId;
            }

            id = R.id.tvCouponNumber;
            TextView tvCouponNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvCouponNumber == null) {
                break missingId;
            }

            id = R.id.tvCoupons;
            TextView tvCoupons = ViewBindings.findChildViewById(rootView, id);
            if (tvCoupons == null) {
                break missingId;
            }

            id = R.id.tvLessonsComplete;
            TextView tvLessonsComplete = ViewBindings.findChildViewById(rootView, id);
            if (tvLessonsComplete == null) {
                break missingId;
            }

            id = R.id.tvLessonsLabel;
            TextView tvLessonsLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvLessonsLabel == null) {
                break missingId;
            }

            id = R.id.tvMangoCoinNumber;
            TextView tvMangoCoinNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvMangoCoinNumber == null) {
                break missingId;
            }

            id = R.id.tvMangoCoins;
            TextView tvMangoCoins = ViewBindings.findChildViewById(rootView, id);
            if (tvMangoCoins == null) {
                break missingId;
            }

            // Requires the root to be a ConstraintLayout; all twelve children are passed in the
            // constructor's parameter order.
            return new LayoutMeAssetStudentBinding((ConstraintLayout) rootView, clAssetStudent,
                    clCouponArea, clLessonsArea, clMangoCoinArea, divider1, divider2,
                    tvCouponNumber, tvCoupons, tvLessonsComplete, tvLessonsLabel, tvMangoCoinNumber,
                    tvMangoCoins);
        }
        // Converts the id left by the failing lookup into its resource name for the
        // NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
