/*
 * Gives typed access to the fragment_phone_login layout, whose root is a ConstraintLayout. inflate
 * creates the tree, and bind looks up a button, an included header wrapped in its own binding and
 * two ViewStubs. It stops at the first missing one with a NullPointerException naming its ID. The
 * root doubles as the container field.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;

public final class FragmentPhoneLoginBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnDebugSetting;

    /**
     * Same object as the private root, since bind passes the cast root for both arguments.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final LayoutPhoneLoginHeaderBinding includePhoneLoginHeader;

    /**
     * Bound to the view with ID R.id.view_stub_login_lian, passed in as the constructor parameter
     * loginLianStub, so the field name does not match its ID.
     */
    @NonNull
    public final ViewStub loginInputStub;

    @NonNull
    public final ViewStub loginViolyStub;

    private FragmentPhoneLoginBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull Button btnDebugSetting,
                                      @NonNull ConstraintLayout container,
                                      @NonNull LayoutPhoneLoginHeaderBinding includePhoneLoginHeader,
                                      @NonNull ViewStub loginLianStub,
                                      @NonNull ViewStub loginViolyStub) {
        this.rootView = rootView;
        this.btnDebugSetting = btnDebugSetting;
        this.container = container;
        this.includePhoneLoginHeader = includePhoneLoginHeader;
        this.loginInputStub = loginLianStub;
        this.loginViolyStub = loginViolyStub;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPhoneLoginBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        View rootView = inflater.inflate(R.layout.fragment_phone_login, parent, false);
        if (attachToParent) {
            // A true attachToParent requires a non-null parent, otherwise this call throws
            // NullPointerException.
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static FragmentPhoneLoginBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btn_debug_setting;
            Button btnDebugSetting = ViewBindings.findChildViewById(rootView, id);
            if (btnDebugSetting == null) {
                break missingId;
            }

            // The cast comes after the first lookup, so a root that has btn_debug_setting but is
            // not a ConstraintLayout fails here with ClassCastException instead of the
            // missing-view error.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.include_phone_login_header;
            View includePhoneLoginHeader = ViewBindings.findChildViewById(rootView, id);
            if (includePhoneLoginHeader == null) {
                break missingId;
            }
            // A throw from this nested bind bypasses the error path below and reports the header
            // layout's own problem.
            LayoutPhoneLoginHeaderBinding binding = LayoutPhoneLoginHeaderBinding.bind(includePhoneLoginHeader);

            id = R.id.view_stub_login_lian;
            ViewStub loginLianStub = ViewBindings.findChildViewById(rootView, id);
            if (loginLianStub == null) {
                break missingId;
            }

            id = R.id.view_stub_login_violy;
            ViewStub loginViolyStub = ViewBindings.findChildViewById(rootView, id);
            if (loginViolyStub == null) {
                break missingId;
            }

            return new FragmentPhoneLoginBinding(container, btnDebugSetting, container, binding,
                    loginLianStub, loginViolyStub);
        }
        // Example: if view_stub_login_violy is absent, id was last set to
        // R.id.view_stub_login_violy, so the message names that stub.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
