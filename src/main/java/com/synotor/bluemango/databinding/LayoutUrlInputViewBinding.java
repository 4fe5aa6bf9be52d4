/*
 * Wraps the view tree of the URL entry layout so callers get its done button, URL and port fields,
 * protocol spinner and port label as typed fields instead of repeated id lookups. inflate builds
 * the tree from R.layout.layout_url_input_view and hands it to bind. bind resolves each child by
 * id and either returns a binding with every field set or throws.
 */
package com.synotor.bluemango.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.synotor.bluemango.android.R;

public final class LayoutUrlInputViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton doneButton;

  @NonNull
  public final TextInputEditText portInput;

  @NonNull
  public final TextInputEditText urlInput;

  @NonNull
  public final Spinner protocolSpinner;

  @NonNull
  public final TextView portLabel;

  /**
   * The constructor is private, so bind is the only way to get an instance. Several arguments are
   * stored under a field name that differs from their id; for example, btDone becomes doneButton.
   */
  private LayoutUrlInputViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btDone, @NonNull TextInputEditText etPort,
      @NonNull TextInputEditText etUrl, @NonNull Spinner spinnerProtocol,
      @NonNull TextView tvPort) {
    this.rootView = rootView;
    this.doneButton = btDone;
    this.portInput = etPort;
    this.urlInput = etUrl;
    this.protocolSpinner = spinnerProtocol;
    this.portLabel = tvPort;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUrlInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while parent still supplies the
    // layout parameters for root. The view is then added by hand only when attachToParent is true,
    // so it is attached once at most.
    View root = inflater.inflate(R.layout.layout_url_input_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUrlInputViewBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.bt_done;
      MaterialButton btDone = ViewBindings.findChildViewById(rootView, id);
      // Lookups run in a fixed order and stop at the first null. If both et_port and tv_port are
      // absent, the exception names et_port.
      if (btDone == null) {
        break missingId;
      }

      id = R.id.et_port;
      TextInputEditText etPort = ViewBindings.findChildViewById(rootView, id);
      if (etPort == null) {
        break missingId;
      }

      id = R.id.et_url;
      TextInputEditText etUrl = ViewBindings.findChildViewById(rootView, id);
      if (etUrl == null) {
        break missingId;
      }

      id = R.id.spinner_protocol;
      Spinner spinnerProtocol = ViewBindings.findChildViewById(rootView, id);
      if (spinnerProtocol == null) {
        break missingId;
      }

      id = R.id.tv_port;
      TextView tvPort = ViewBindings.findChildViewById(rootView, id);
      if (tvPort == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout. Any other root type fails here with
      // ClassCastException rather than the missing-view message.
      return new LayoutUrlInputViewBinding((ConstraintLayout) rootView, btDone, etPort, etUrl,
          spinnerProtocol, tvPort);
    }
    // Reached only through a break, when id holds the id whose lookup returned null.
    // getResourceName turns that number into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
