/*
 * Binds location_manager, exposing its LinearLayout root and a DynamicListView found by
 * R.id.listView. Both inflate overloads end in bind. bind returns a complete binding or throws an
 * exception naming the id it could not find.
 */
package com.torrelix.jcompass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.ui.DynamicListView;

public final class LocationManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DynamicListView listView;

  private LocationManagerBinding(@NonNull LinearLayout rootView,
      @NonNull DynamicListView listView) {
    this.rootView = rootView;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached, and parent contributes only layout params unless
    // attachToParent triggers addView. addView requires a non-null parent.
    View root = inflater.inflate(R.layout.location_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationManagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The view with this id is cast to DynamicListView at this assignment. A view of another
      // class therefore throws ClassCastException rather than being reported as missing.
      id = R.id.listView;
      DynamicListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      return new LocationManagerBinding((LinearLayout) rootView, listView);
    }
    // Reached only when listView was not found, so the message always names R.id.listView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
