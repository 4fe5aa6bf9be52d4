/*
 * Binds R.layout.fragment_main_chat. inflate creates the ConstraintLayout root unattached and adds
 * it to parent on request. bind then looks up the CustomGridView and a plain margin View, and
 * throws a NullPointerException with the resource name of whichever is missing first.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.liveroom.fragment.main.CustomGridView;

public final class FragmentMainChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomGridView gridViewMainChat;

  /**
   * Typed only as View, so any view class carrying R.id.marginView satisfies bind.
   */
  @NonNull
  public final View marginView;

  private FragmentMainChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomGridView gridView, @NonNull View marginView) {
    this.rootView = rootView;
    this.gridViewMainChat = gridView;
    this.marginView = marginView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainChatBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The grid is looked up before marginView, so when both are missing the message names
      // grid_view_main_chat.
      id = R.id.grid_view_main_chat;
      CustomGridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.marginView;
      View marginView = ViewBindings.findChildViewById(rootView, id);
      if (marginView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException for any other root type.
      return new FragmentMainChatBinding((ConstraintLayout) rootView, gridView, marginView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
