package com.torrelix.jcompass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrelix.jcompass.R;

public final class PermissionDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAllow;

  @NonNull
  public final Button btnDeny;

  @NonNull
  public final ImageView imgCurrencyIcon;

  @NonNull
  public final Spinner spnPermissionDuration;

  @NonNull
  public final TextView txtWarningMessage;

  private PermissionDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btnAllow,
      @NonNull Button btnDeny, @NonNull ImageView imgCurrencyIcon,
      @NonNull Spinner spnPermissionDuration, @NonNull TextView txtWarningMessage) {
    this.rootView = rootView;
    this.btnAllow = btnAllow;
    this.btnDeny = btnDeny;
    this.imgCurrencyIcon = imgCurrencyIcon;
    this.spnPermissionDuration = spnPermissionDuration;
    this.txtWarningMessage = txtWarningMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only sets layout parameters since attachToRoot is false; attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.permission_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block gives every lookup one failure exit; id is updated before each search, so
    // on a break it holds the id that came back null. Example: btnAllow found, btnDeny missing, so
    // id is R.id.btnDeny and the later three are never searched.
    missingId: {
      id = R.id.btnAllow;
      Button btnAllow = ViewBindings.findChildViewById(rootView, id);
      if (btnAllow == null) {
        break missingId;
      }

      id = R.id.btnDeny;
      Button btnDeny = ViewBindings.findChildViewById(rootView, id);
      if (btnDeny == null) {
        break missingId;
      }

      id = R.id.imgCurrencyIcon;
      ImageView imgCurrencyIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgCurrencyIcon == null) {
        break missingId;
      }

      id = R.id.spnPermissionDuration;
      Spinner spnPermissionDuration = ViewBindings.findChildViewById(rootView, id);
      if (spnPermissionDuration == null) {
        break missingId;
      }

      id = R.id.txtWarningMessage;
      TextView txtWarningMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtWarningMessage == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new PermissionDialogBinding((LinearLayout) rootView, btnAllow, btnDeny,
          imgCurrencyIcon, spnPermissionDuration, txtWarningMessage);
    }
    // The message is the fixed prefix joined with the resource name of id; an id without a
    // resource name makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
