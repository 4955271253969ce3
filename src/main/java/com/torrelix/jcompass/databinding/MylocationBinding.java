package com.torrelix.jcompass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrelix.jcompass.R;

public final class MylocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnMyLocationOK;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final Button btnShare;

  /**
   * Typed as Spinner, so bind fails with ClassCastException if the view with id spnLocations is of
   * another class.
   */
  @NonNull
  public final Spinner spnLocations;

  @NonNull
  public final TextView txtLocationDetail;

  @NonNull
  public final TextView txtMapLink;

  private MylocationBinding(@NonNull LinearLayout rootView, @NonNull Button btnMyLocationOK,
      @NonNull Button btnSend, @NonNull Button btnShare, @NonNull Spinner spnLocations,
      @NonNull TextView txtLocationDetail, @NonNull TextView txtMapLink) {
    this.rootView = rootView;
    this.btnMyLocationOK = btnMyLocationOK;
    this.btnSend = btnSend;
    this.btnShare = btnShare;
    this.spnLocations = spnLocations;
    this.txtLocationDetail = txtLocationDetail;
    this.txtMapLink = txtMapLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MylocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MylocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater does not add the root itself; parent only supplies
    // layout parameters and the optional addView below does the attaching, which requires parent
    // to be non-null.
    View root = inflater.inflate(R.layout.mylocation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MylocationBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before the lookup so that a break leaves id pointing at the missing
    // view. For instance, if btnMyLocationOK, btnSend and btnShare resolve but spnLocations does
    // not, the block exits with id equal to R.id.spnLocations.
    missingId: {
      id = R.id.btnMyLocationOK;
      Button btnMyLocationOK = ViewBindings.findChildViewById(rootView, id);
      if (btnMyLocationOK == null) {
        break missingId;
      }

      id = R.id.btnSend;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnShare;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.spnLocations;
      Spinner spnLocations = ViewBindings.findChildViewById(rootView, id);
      if (spnLocations == null) {
        break missingId;
      }

      id = R.id.txtLocationDetail;
      TextView txtLocationDetail = ViewBindings.findChildViewById(rootView, id);
      if (txtLocationDetail == null) {
        break missingId;
      }

      id = R.id.txtMapLink;
      TextView txtMapLink = ViewBindings.findChildViewById(rootView, id);
      if (txtMapLink == null) {
        break missingId;
      }

      return new MylocationBinding((LinearLayout) rootView, btnMyLocationOK, btnSend, btnShare,
          spnLocations, txtLocationDetail, txtMapLink);
    }
    // getResourceName yields the package:type/entry form, so the message names the layout id
    // instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
