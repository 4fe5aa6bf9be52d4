/*
 * Gives typed access to the fragment_video_chat_vice layout, rooted at a ConstraintLayout that
 * also fills the container field. bind finds six required IDs in order and turns the
 * clSmallTextureView include into a WindowSingleTextureBinding. It throws a NullPointerException
 * naming the first ID it cannot find. inflate is a thin wrapper that inflates the layout and then
 * binds it.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.view.BlingTextView;
import com.synotor.bluemango.ui.view.live.TextureViewWrapper;

public final class FragmentVideoChatViceBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clLeftSlide;

    /**
     * A nested binding rather than a view, built from the include with ID clSmallTextureView; the
     * field keeps the ID's cl prefix although the constructor calls it smallTextureView.
     */
    @NonNull
    public final WindowSingleTextureBinding clSmallTextureView;

    /**
     * Same ConstraintLayout as the private root, not a separate child.
     */
    @NonNull
    public final ConstraintLayout container;

    /**
     * Custom view types such as TextureViewWrapper and BlingTextView are matched only by ID and
     * then cast, so the layout must declare exactly these classes or subclasses of them.
     */
    @NonNull
    public final TextureViewWrapper textureViewWrapper;

    @NonNull
    public final TextView tvHint;

    @NonNull
    public final BlingTextView tvLeftSlide;

    @NonNull
    public final TextView tvWatermark;

    private FragmentVideoChatViceBinding(@NonNull ConstraintLayout rootView,
                                         @NonNull ConstraintLayout clLeftSlide,
                                         @NonNull WindowSingleTextureBinding smallTextureView,
                                         @NonNull ConstraintLayout container,
                                         @NonNull TextureViewWrapper textureViewWrapper,
                                         @NonNull TextView tvHint,
                                         @NonNull BlingTextView tvLeftSlide,
                                         @NonNull TextView tvWatermark) {
        this.rootView = rootView;
        this.clLeftSlide = clLeftSlide;
        this.clSmallTextureView = smallTextureView;
        this.container = container;
        this.textureViewWrapper = textureViewWrapper;
        this.tvHint = tvHint;
        this.tvLeftSlide = tvLeftSlide;
        this.tvWatermark = tvWatermark;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentVideoChatViceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(R.layout.fragment_video_chat_vice, parent, false);
        // A true attachToParent needs a non-null parent; the inflater itself never attaches,
        // because false is passed above.
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static FragmentVideoChatViceBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this labeled block skips the return, so control reaches the throw only
        // when a lookup returns null.
        missingId: {
            id = R.id.clLeftSlide;
            ConstraintLayout clLeftSlide = ViewBindings.findChildViewById(rootView, id);
            if (clLeftSlide == null) {
                break missingId;
            }

            // ID clSmallTextureView is an include, bound through WindowSingleTextureBinding and
            // stored as clSmallTextureView. That nested bind may throw for the include's own
            // children.
            id = R.id.clSmallTextureView;
            View clSmallTextureView = ViewBindings.findChildViewById(rootView, id);
            if (clSmallTextureView == null) {
                break missingId;
            }
            WindowSingleTextureBinding smallTextureView = WindowSingleTextureBinding.bind(clSmallTextureView);

            // Unchecked cast of the root; a root of another class throws ClassCastException here,
            // after the first two lookups succeed.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.texture_view_wrapper;
            TextureViewWrapper textureViewWrapper = ViewBindings.findChildViewById(rootView, id);
            if (textureViewWrapper == null) {
                break missingId;
            }

            id = R.id.tvHint;
            TextView tvHint = ViewBindings.findChildViewById(rootView, id);
            if (tvHint == null) {
                break missingId;
            }

            id = R.id.tvLeftSlide;
            BlingTextView tvLeftSlide = ViewBindings.findChildViewById(rootView, id);
            if (tvLeftSlide == null) {
                break missingId;
            }

            id = R.id.tvWatermark;
            TextView tvWatermark = ViewBindings.findChildViewById(rootView, id);
            if (tvWatermark == null) {
                break missingId;
            }

            // container is passed twice, filling both the private root and the public container
            // field.
            return new FragmentVideoChatViceBinding(container, clLeftSlide, smallTextureView, container,
                    textureViewWrapper, tvHint, tvLeftSlide, tvWatermark);
        }
        // Example: with clLeftSlide and the include present but tvHint missing, id is R.id.tvHint
        // and the message names it through getResourceName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
