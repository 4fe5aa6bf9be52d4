/*
 * Holds typed references to the views of the item_textureview layout: a ConstraintLayout root plus
 * thirteen children, among them the texture wrapper, status icons, the name row, a network
 * indicator and several labels. inflate builds the layout and hands the root to bind. bind
 * resolves each child by id in a fixed order and then either builds the binding through the
 * private constructor or throws, naming the first absent id. Every field is final, so each one
 * points at the same view for the binding's whole life and callers read views directly instead of
 * searching the tree.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.liveroom.fragment.main.HandsUpView;
import com.synotor.bluemango.ui.view.NetworkView;
import com.synotor.bluemango.ui.view.live.TextureViewWrapper;

public final class ItemTextureviewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clLeaveForAWhile;

    @NonNull
    public final TextureViewWrapper itemTextureViewWrapper;

    @NonNull
    public final ImageView ivHandsUp;

    /**
     * Holds the view with id iv_user_mic_state; the constructor receives it as ivUserMicState and
     * stores it under this shorter name.
     */
    @NonNull
    public final ImageView ivMic;

    /**
     * Holds the view found under id ll_user_name, stored here as layoutName.
     */
    @NonNull
    public final LinearLayout layoutName;

    @NonNull
    public final NetworkView networkView;

    @NonNull
    public final TextView tvBgName;

    @NonNull
    public final TextView tvFocus;

    @NonNull
    public final TextView tvHost;

    @NonNull
    public final HandsUpView tvHostHandsUp;

    @NonNull
    public final TextView tvLeaveForAWhile;

    /**
     * Holds the view with id tv_user_name, not an id called tvName; renaming the field or the id
     * means bind's lookup must be changed to match.
     */
    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvVolume;

    private ItemTextureviewBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clLeaveForAWhile,
            @NonNull TextureViewWrapper itemTextureViewWrapper, @NonNull ImageView ivHandsUp,
            @NonNull ImageView ivUserMicState, @NonNull LinearLayout llUserName,
            @NonNull NetworkView networkView, @NonNull TextView tvBgName, @NonNull TextView tvFocus,
            @NonNull TextView tvHost, @NonNull HandsUpView tvHostHandsUp,
            @NonNull TextView tvLeaveForAWhile, @NonNull TextView tvUserName,
            @NonNull TextView tvVolume) {
        this.rootView = rootView;
        this.clLeaveForAWhile = clLeaveForAWhile;
        this.itemTextureViewWrapper = itemTextureViewWrapper;
        this.ivHandsUp = ivHandsUp;
        this.ivMic = ivUserMicState;
        this.layoutName = llUserName;
        this.networkView = networkView;
        this.tvBgName = tvBgName;
        this.tvFocus = tvFocus;
        this.tvHost = tvHost;
        this.tvHostHandsUp = tvHostHandsUp;
        this.tvLeaveForAWhile = tvLeaveForAWhile;
        this.tvName = tvUserName;
        this.tvVolume = tvVolume;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with the attach flag forced to false, so the parent only supplies layout parameters
     * and the returned view stays the layout root. When attachToParent is true, the root is added
     * to parent directly afterwards, so that case needs a non-null parent. The last step binds the
     * new root.
     */
    @NonNull
    public static ItemTextureviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_textureview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTextureviewBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in this order. The first id that yields null ends the block, and the value
        // left in id is what the exception reports, so once one view is missing the later ones are
        // never searched.
        missingId: {
            id = R.id.clLeaveForAWhile;
            ConstraintLayout clLeaveForAWhile = ViewBindings.findChildViewById(rootView, id);
            if (clLeaveForAWhile == null) {
                break missingId;
            }

            id = R.id.item_texture_view_wrapper;
            TextureViewWrapper itemTextureViewWrapper = ViewBindings.findChildViewById(rootView, id);
            if (itemTextureViewWrapper == null) {
                break missingId;
            }

            id = R.id.ivHandsUp;
            ImageView ivHandsUp = ViewBindings.findChildViewById(rootView, id);
            if (ivHandsUp == null) {
                break missingId;
            }

            id = R.id.iv_user_mic_state;
            ImageView ivUserMicState = ViewBindings.findChildViewById(rootView, id);
            if (ivUserMicState == null) {
                break missingId;
            }

            id = R.id.ll_user_name;
            LinearLayout llUserName = ViewBindings.findChildViewById(rootView, id);
            if (llUserName == null) {
                break missingId;
            }

            id = R.id.networkView;
            NetworkView networkView = ViewBindings.findChildViewById(rootView, id);
            if (networkView == null) {
                break missingId;
            }

            id = R.id.tvBgName;
            TextView tvBgName = ViewBindings.findChildViewById(rootView, id);
            if (tvBgName == null) {
                break missingId;
            }

            id = R.id.tvFocus;
            TextView tvFocus = ViewBindings.findChildViewById(rootView, id);
            if (tvFocus == null) {
                break missingId;
            }

            id = R.id.tvHost;
            TextView tvHost = ViewBindings.findChildViewById(rootView, id);
            if (tvHost == null) {
                break missingId;
            }

            id = R.id.tvHostHandsUp;
            HandsUpView tvHostHandsUp = ViewBindings.findChildViewById(rootView, id);
            if (tvHostHandsUp == null) {
                break missingId;
            }

            id = R.id.tvLeaveForAWhile;
            TextView tvLeaveForAWhile = ViewBindings.findChildViewById(rootView, id);
            if (tvLeaveForAWhile == null) {
                break missingId;
            }

            id = R.id.tv_user_name;
            TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
            if (tvUserName == null) {
                break missingId;
            }

            id = R.id.tvVolume;
            TextView tvVolume = ViewBindings.findChildViewById(rootView, id);
            if (tvVolume == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout; arguments follow the
            // constructor's parameter order, which differs in naming from some fields.
            return new ItemTextureviewBinding((ConstraintLayout) rootView, clLeaveForAWhile,
                    itemTextureViewWrapper, ivHandsUp, ivUserMicState, llUserName, networkView,
                    tvBgName, tvFocus, tvHost, tvHostHandsUp, tvLeaveForAWhile, tvUserName,
                    tvVolume);
        }
        // Converts the failing id to its resource name so the NullPointerException message
        // identifies which child was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
