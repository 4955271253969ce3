package com.torrelix.jcompass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrelix.jcompass.R;

public final class MapWithToolbarFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Toolbar tlbBottom;

  private MapWithToolbarFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull Toolbar tlbBottom) {
    this.rootView = rootView;
    this.tlbBottom = tlbBottom;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapWithToolbarFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapWithToolbarFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only shapes the root's layout parameters; a
    // true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.map_with_toolbar_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapWithToolbarFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tlbBottom;
      Toolbar tlbBottom = ViewBindings.findChildViewById(rootView, id);
      if (tlbBottom == null) {
        break missingId;
      }

      return new MapWithToolbarFragmentBinding((RelativeLayout) rootView, tlbBottom);
    }
    // Reached only when the toolbar lookup returned null; id still holds R.id.tlbBottom, and its
    // resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
