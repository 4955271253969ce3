/*
 * Binds a permission list row's inflated layout to typed fields: three ImageViews, three TextViews
 * and the RelativeLayout root. Both inflate overloads build the view tree and pass it to bind.
 * bind looks up each required child by id, in a fixed order, and either returns a filled binding
 * or throws. The thrown error names the first id that was not found.
 */
package com.torrelix.jcompass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrelix.jcompass.R;

public final class PermissionListAdapterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView imgDeletePermission;

  @NonNull
  public final ImageView imgPermissionIcon;

  @NonNull
  public final TextView txtExpiryDate;

  @NonNull
  public final TextView txtPermission;

  @NonNull
  public final TextView txtUser;

  private PermissionListAdapterBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull ImageView imgDeletePermission, @NonNull ImageView imgPermissionIcon,
      @NonNull TextView txtExpiryDate, @NonNull TextView txtPermission,
      @NonNull TextView txtUser) {
    this.rootView = rootView;
    this.icon = icon;
    this.imgDeletePermission = imgDeletePermission;
    this.imgPermissionIcon = imgPermissionIcon;
    this.txtExpiryDate = txtExpiryDate;
    this.txtPermission = txtPermission;
    this.txtUser = txtUser;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionListAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionListAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so the parent only supplies layout params.
    // Attaching is then done by hand, which means attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.permission_list_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionListAdapterBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block while id still holds the failing id.
    // The code after the block can then name exactly which view is missing, checked in the order
    // written here.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.imgDeletePermission;
      ImageView imgDeletePermission = ViewBindings.findChildViewById(rootView, id);
      if (imgDeletePermission == null) {
        break missingId;
      }

      id = R.id.imgPermissionIcon;
      ImageView imgPermissionIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgPermissionIcon == null) {
        break missingId;
      }

      id = R.id.txtExpiryDate;
      TextView txtExpiryDate = ViewBindings.findChildViewById(rootView, id);
      if (txtExpiryDate == null) {
        break missingId;
      }

      id = R.id.txtPermission;
      TextView txtPermission = ViewBindings.findChildViewById(rootView, id);
      if (txtPermission == null) {
        break missingId;
      }

      id = R.id.txtUser;
      TextView txtUser = ViewBindings.findChildViewById(rootView, id);
      if (txtUser == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a RelativeLayout. Any other root type throws
      // ClassCastException here rather than the missing-view error below.
      return new PermissionListAdapterBinding((RelativeLayout) rootView, icon,
          imgDeletePermission, imgPermissionIcon, txtExpiryDate, txtPermission, txtUser);
    }
    // getResourceName turns the numeric id into its resource name, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
