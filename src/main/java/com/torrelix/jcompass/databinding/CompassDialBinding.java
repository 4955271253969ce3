/*
 * Binds the compass_dial layout, a RelativeLayout root holding three ImageViews, and exposes them
 * as non-null typed fields. It can be used on its own through inflate, or through bind on a
 * subtree found elsewhere, as CompassBinding does with its viewCompass child. bind looks up the
 * three images in order and throws an exception naming the first missing id.
 */
package com.torrelix.jcompass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrelix.jcompass.R;

public final class CompassDialBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind fills it by casting the root, since child lookups never return
   * the root itself.
   */
  @NonNull
  public final RelativeLayout CompoassLayoutView;

  @NonNull
  public final ImageView imgCompassDial;

  @NonNull
  public final ImageView imgCompassGobek;

  @NonNull
  public final ImageView imgCompassHand;

  private CompassDialBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout CompoassLayoutView, @NonNull ImageView imgCompassDial,
      @NonNull ImageView imgCompassGobek, @NonNull ImageView imgCompassHand) {
    this.rootView = rootView;
    this.CompoassLayoutView = CompoassLayoutView;
    this.imgCompassDial = imgCompassDial;
    this.imgCompassGobek = imgCompassGobek;
    this.imgCompassHand = imgCompassHand;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompassDialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompassDialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.compass_dial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompassDialBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // When called from CompassBinding, rootView is the view with id viewCompass, so that view
      // must be a RelativeLayout or this cast throws a ClassCastException.
      RelativeLayout CompoassLayoutView = (RelativeLayout) rootView;

      id = R.id.imgCompassDial;
      ImageView imgCompassDial = ViewBindings.findChildViewById(rootView, id);
      if (imgCompassDial == null) {
        break missingId;
      }

      id = R.id.imgCompassGobek;
      ImageView imgCompassGobek = ViewBindings.findChildViewById(rootView, id);
      if (imgCompassGobek == null) {
        break missingId;
      }

      id = R.id.imgCompassHand;
      ImageView imgCompassHand = ViewBindings.findChildViewById(rootView, id);
      if (imgCompassHand == null) {
        break missingId;
      }

      return new CompassDialBinding((RelativeLayout) rootView, CompoassLayoutView, imgCompassDial,
          imgCompassGobek, imgCompassHand);
    }
    // Names only ids from this layout, for example imgCompassGobek if that image is missing, even
    // when called from CompassBinding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
