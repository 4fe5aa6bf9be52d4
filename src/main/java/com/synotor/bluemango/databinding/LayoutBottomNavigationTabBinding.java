/*
 * Gives a bottom navigation tab's FrameLayout root typed access to its icon, its title text and
 * two badge views, a dot image and a text label. bind looks up the four children by id in a fixed
 * order. It then builds the binding through the private constructor or throws, naming the first id
 * that was not found. getRoot returns the root that was bound.
 */
package com.synotor.bluemango.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class LayoutBottomNavigationTabBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivTabBadgeDot;

    /**
     * Holds the view with id iv_tab_icon, which the constructor receives as ivTabIcon.
     */
    @NonNull
    public final ImageView ivIcon;

    @NonNull
    public final TextView tvTabBadgeText;

    /**
     * Holds the view with id tv_tab_text, stored under this field name.
     */
    @NonNull
    public final TextView tvTitleNavigation;

    private LayoutBottomNavigationTabBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView ivTabBadgeDot, @NonNull ImageView ivTabIcon,
            @NonNull TextView tvTabBadgeText, @NonNull TextView tvTabText) {
        this.rootView = rootView;
        this.ivTabBadgeDot = ivTabBadgeDot;
        this.ivIcon = ivTabIcon;
        this.tvTabBadgeText = tvTabBadgeText;
        this.tvTitleNavigation = tvTabText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutBottomNavigationTabBinding bind(@NonNull View rootView) {
        int id;
        // id tracks the current lookup so the shared failure path below reports the one that came
        // back null; the order is badge dot, icon, badge text, tab text.
        missingId: {
            id = R.id.iv_tab_badge_dot;
            ImageView ivTabBadgeDot = ViewBindings.findChildViewById(rootView, id);
            if (ivTabBadgeDot == null) {
                break missingId;
            }

            id = R.id.iv_tab_icon;
            ImageView ivTabIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivTabIcon == null) {
                break missingId;
            }

            id = R.id.tv_tab_badge_text;
            TextView tvTabBadgeText = ViewBindings.findChildViewById(rootView, id);
            if (tvTabBadgeText == null) {
                break missingId;
            }

            id = R.id.tv_tab_text;
            TextView tvTabText = ViewBindings.findChildViewById(rootView, id);
            if (tvTabText == null) {
                break missingId;
            }

            // Requires the root itself to be a FrameLayout; otherwise this cast throws
            // ClassCastException after all four children were found.
            return new LayoutBottomNavigationTabBinding((FrameLayout) rootView, ivTabBadgeDot,
                    ivTabIcon, tvTabBadgeText, tvTabText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
