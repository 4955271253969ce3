/*
 * Wraps the constellations layout by inflating it or accepting an already inflated root, then
 * finding its frame container, two image views and the FlipEdgeView and keeping them in final
 * fields. Both inflate overloads end in bind. bind either returns a binding with every field
 * filled or throws, so callers never receive a partly bound object. The root RelativeLayout is
 * held twice, as rootView and as CompoassLayoutView.
 */
package com.torrelix.jcompass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.ui.FlipEdgeView;

public final class ConstellationsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout CompoassLayoutView;

  @NonNull
  public final FrameLayout frmConstellationContainer;

  @NonNull
  public final ImageView imgConstellationsMap;

  @NonNull
  public final ImageView imgConstellationsStars;

  @NonNull
  public final FlipEdgeView viewConstellationEdge;

  private ConstellationsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout CompoassLayoutView,
      @NonNull FrameLayout frmConstellationContainer, @NonNull ImageView imgConstellationsMap,
      @NonNull ImageView imgConstellationsStars, @NonNull FlipEdgeView viewConstellationEdge) {
    this.rootView = rootView;
    this.CompoassLayoutView = CompoassLayoutView;
    this.frmConstellationContainer = frmConstellationContainer;
    this.imgConstellationsMap = imgConstellationsMap;
    this.imgConstellationsStars = imgConstellationsStars;
    this.viewConstellationEdge = viewConstellationEdge;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstellationsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root receives no layout params from a container and is
    // not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConstellationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params. Attaching
    // happens explicitly below, which means attachToParent true requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.constellations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstellationsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its resource id in id before searching. Breaking out of this labelled
    // block therefore leaves id naming the first view not found, in the order written.
    missingId: {
      // This is a cast, not a lookup, and no id is recorded for it. A root that is not a
      // RelativeLayout throws ClassCastException here rather than the missing-view message.
      RelativeLayout CompoassLayoutView = (RelativeLayout) rootView;

      id = R.id.frmConstellationContainer;
      FrameLayout frmConstellationContainer = ViewBindings.findChildViewById(rootView, id);
      if (frmConstellationContainer == null) {
        break missingId;
      }

      id = R.id.imgConstellationsMap;
      ImageView imgConstellationsMap = ViewBindings.findChildViewById(rootView, id);
      if (imgConstellationsMap == null) {
        break missingId;
      }

      id = R.id.imgConstellationsStars;
      ImageView imgConstellationsStars = ViewBindings.findChildViewById(rootView, id);
      if (imgConstellationsStars == null) {
        break missingId;
      }

      id = R.id.viewConstellationEdge;
      FlipEdgeView viewConstellationEdge = ViewBindings.findChildViewById(rootView, id);
      if (viewConstellationEdge == null) {
        break missingId;
      }

      return new ConstellationsBinding((RelativeLayout) rootView, CompoassLayoutView,
          frmConstellationContainer, imgConstellationsMap, imgConstellationsStars,
          viewConstellationEdge);
    }
    // Reached only through break. For example, if imgConstellationsStars is absent, id is
    // R.id.imgConstellationsStars and the message ends with its full resource name, in
    // package:id/imgConstellationsStars form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
