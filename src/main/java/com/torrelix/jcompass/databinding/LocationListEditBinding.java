/*
 * Binds one row of the editable location list: a RelativeLayout root with delete and edit image
 * views, an entry-date text, an icon and a title. bind resolves the five children in a fixed order
 * and throws on the first one missing. inflate is layout inflation followed by bind, so both paths
 * give the same fully filled binding.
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

public final class LocationListEditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deleteLoc;

  @NonNull
  public final ImageView editLoc;

  @NonNull
  public final TextView entryDate;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private LocationListEditBinding(@NonNull RelativeLayout rootView, @NonNull ImageView deleteLoc,
      @NonNull ImageView editLoc, @NonNull TextView entryDate, @NonNull ImageView icon,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.deleteLoc = deleteLoc;
    this.editLoc = editLoc;
    this.entryDate = entryDate;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationListEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationListEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached. parent, when given, only supplies layout params
    // unless attachToParent asks for the explicit addView below.
    View root = inflater.inflate(R.layout.location_list_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationListEditBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is delete_loc, edit_loc, entry_date, icon, title. If several are missing,
    // the earliest in that order is the one reported.
    missingId: {
      id = R.id.delete_loc;
      ImageView deleteLoc = ViewBindings.findChildViewById(rootView, id);
      if (deleteLoc == null) {
        break missingId;
      }

      id = R.id.edit_loc;
      ImageView editLoc = ViewBindings.findChildViewById(rootView, id);
      if (editLoc == null) {
        break missingId;
      }

      id = R.id.entry_date;
      TextView entryDate = ViewBindings.findChildViewById(rootView, id);
      if (entryDate == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // All five lookups succeeded by this point, which is what makes the fields' @NonNull
      // markings hold.
      return new LocationListEditBinding((RelativeLayout) rootView, deleteLoc, editLoc, entryDate,
          icon, title);
    }
    // Example: a layout lacking entry_date but having every other view breaks after the third
    // lookup. The message then names R.id.entry_date.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
