/*
 * Binds the views of the add_location layout into one object, so callers reach thirteen widgets
 * through typed final fields instead of repeated id lookups. Either inflate method builds the view
 * tree and hands it to bind. bind looks up every required child in a fixed order and either
 * returns a fully populated binding or throws an exception naming the first id it could not find.
 * A binding holds view references only and keeps no other state.
 */
package com.torrelix.jcompass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrelix.jcompass.R;

/**
 * Every public field is non-null once an instance exists, because bind calls the constructor only
 * after all thirteen lookups have returned a view.
 */
public final class AddLocationBinding implements ViewBinding {
  /**
   * Root of the bound tree, the same view every lookup in bind searched beneath; getRoot hands it
   * out so the whole layout can be placed as one view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNewLocationCancel;

  @NonNull
  public final Button btnNewLocationSave;

  @NonNull
  public final RadioGroup rdoLocationType;

  @NonNull
  public final RadioButton rdoTypeGeoLocation;

  @NonNull
  public final Spinner spnEncodingProtocol;

  @NonNull
  public final Spinner spnLocationType;

  @NonNull
  public final EditText txtContactDisplayName;

  @NonNull
  public final EditText txtDescription;

  @NonNull
  public final EditText txtLocationAltitude;

  @NonNull
  public final EditText txtLocationLatitude;

  @NonNull
  public final EditText txtLocationLongitude;

  @NonNull
  public final EditText txtLocationName;

  @NonNull
  public final EditText txtLocationSubtitle;

  /**
   * Private, so the only way to get an instance is through bind, which guarantees that none of the
   * arguments is null.
   */
  private AddLocationBinding(@NonNull LinearLayout rootView, @NonNull Button btnNewLocationCancel,
      @NonNull Button btnNewLocationSave, @NonNull RadioGroup rdoLocationType,
      @NonNull RadioButton rdoTypeGeoLocation, @NonNull Spinner spnEncodingProtocol,
      @NonNull Spinner spnLocationType, @NonNull EditText txtContactDisplayName,
      @NonNull EditText txtDescription, @NonNull EditText txtLocationAltitude,
      @NonNull EditText txtLocationLatitude, @NonNull EditText txtLocationLongitude,
      @NonNull EditText txtLocationName, @NonNull EditText txtLocationSubtitle) {
    this.rootView = rootView;
    this.btnNewLocationCancel = btnNewLocationCancel;
    this.btnNewLocationSave = btnNewLocationSave;
    this.rdoLocationType = rdoLocationType;
    this.rdoTypeGeoLocation = rdoTypeGeoLocation;
    this.spnEncodingProtocol = spnEncodingProtocol;
    this.spnLocationType = spnLocationType;
    this.txtContactDisplayName = txtContactDisplayName;
    this.txtDescription = txtDescription;
    this.txtLocationAltitude = txtLocationAltitude;
    this.txtLocationLatitude = txtLocationLatitude;
    this.txtLocationLongitude = txtLocationLongitude;
    this.txtLocationName = txtLocationName;
    this.txtLocationSubtitle = txtLocationSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static AddLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters are resolved against it; attaching
    // is always deferred here (false) and done separately below.
    View root = inflater.inflate(R.layout.add_location, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a lookup fails, the exception is thrown with the root
    // already added to the parent.
    return bind(root);
  }

  @NonNull
  public static AddLocationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // Lookups run in field order, and only the first absent view is reported; for example, with
      // both the Save button and the subtitle field absent, the error names btnNewLocationSave.
      id = R.id.btnNewLocationCancel;
      Button btnNewLocationCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnNewLocationCancel == null) {
        break missingId;
      }

      id = R.id.btnNewLocationSave;
      Button btnNewLocationSave = ViewBindings.findChildViewById(rootView, id);
      if (btnNewLocationSave == null) {
        break missingId;
      }

      id = R.id.rdoLocationType;
      RadioGroup rdoLocationType = ViewBindings.findChildViewById(rootView, id);
      if (rdoLocationType == null) {
        break missingId;
      }

      id = R.id.rdoTypeGeoLocation;
      RadioButton rdoTypeGeoLocation = ViewBindings.findChildViewById(rootView, id);
      if (rdoTypeGeoLocation == null) {
        break missingId;
      }

      id = R.id.spnEncodingProtocol;
      Spinner spnEncodingProtocol = ViewBindings.findChildViewById(rootView, id);
      if (spnEncodingProtocol == null) {
        break missingId;
      }

      id = R.id.spnLocationType;
      Spinner spnLocationType = ViewBindings.findChildViewById(rootView, id);
      if (spnLocationType == null) {
        break missingId;
      }

      id = R.id.txtContactDisplayName;
      EditText txtContactDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (txtContactDisplayName == null) {
        break missingId;
      }

      id = R.id.txtDescription;
      EditText txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txtLocationAltitude;
      EditText txtLocationAltitude = ViewBindings.findChildViewById(rootView, id);
      if (txtLocationAltitude == null) {
        break missingId;
      }

      id = R.id.txtLocationLatitude;
      EditText txtLocationLatitude = ViewBindings.findChildViewById(rootView, id);
      if (txtLocationLatitude == null) {
        break missingId;
      }

      id = R.id.txtLocationLongitude;
      EditText txtLocationLongitude = ViewBindings.findChildViewById(rootView, id);
      if (txtLocationLongitude == null) {
        break missingId;
      }

      id = R.id.txtLocationName;
      EditText txtLocationName = ViewBindings.findChildViewById(rootView, id);
      if (txtLocationName == null) {
        break missingId;
      }

      id = R.id.txtLocationSubtitle;
      EditText txtLocationSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtLocationSubtitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type fails here with
      // a ClassCastException rather than the missing-view error.
      return new AddLocationBinding((LinearLayout) rootView, btnNewLocationCancel,
          btnNewLocationSave, rdoLocationType, rdoTypeGeoLocation, spnEncodingProtocol,
          spnLocationType, txtContactDisplayName, txtDescription, txtLocationAltitude,
          txtLocationLatitude, txtLocationLongitude, txtLocationName, txtLocationSubtitle);
    }
    // Reached only through a break, so id holds the identifier that failed; getResourceName turns
    // it into a readable package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
