/*
 * Binds list_with_toolbar_fragment, which exposes a ListView under the platform list id and an
 * AppCompat Toolbar, both under a RelativeLayout root. bind looks for the list first and the
 * toolbar second and stops at the first absent view. The binding is built only once both are
 * found, so its fields are never null.
 */
package com.torrelix.jcompass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrelix.jcompass.R;

public final class ListWithToolbarFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView list;

  @NonNull
  public final Toolbar tlbBottom;

  private ListWithToolbarFragmentBinding(@NonNull RelativeLayout rootView, @NonNull ListView list,
      @NonNull Toolbar tlbBottom) {
    this.rootView = rootView;
    this.list = list;
    this.tlbBottom = tlbBottom;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListWithToolbarFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListWithToolbarFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached. Setting attachToParent with a null parent fails at addView,
    // so a parent is required whenever attaching is requested.
    View root = inflater.inflate(R.layout.list_with_toolbar_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListWithToolbarFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The list is looked up before tlbBottom, so a layout missing both reports only
      // android:id/list.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.tlbBottom;
      // findChildViewById is generic, so its result is cast to Toolbar at this assignment. A view
      // with this id that is not an androidx Toolbar throws ClassCastException rather than
      // returning null.
      Toolbar tlbBottom = ViewBindings.findChildViewById(rootView, id);
      if (tlbBottom == null) {
        break missingId;
      }

      return new ListWithToolbarFragmentBinding((RelativeLayout) rootView, list, tlbBottom);
    }
    // Example: if only tlbBottom is missing, id still equals R.id.tlbBottom, and the message names
    // that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
