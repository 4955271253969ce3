/*
 * Binds the compass layout: a RelativeLayout root with about two dozen image, text, progress and
 * layout views, two custom views, and two nested layouts exposed as their own bindings. The
 * inflate methods build the tree and call bind. bind resolves each child in a fixed order, hands
 * the viewCompass and viewConstellations subtrees to CompassDialBinding.bind and
 * ConstellationsBinding.bind, and only then constructs the object. A missing view at this level
 * raises a NullPointerException naming its id, while a failure inside a nested layout is raised by
 * that nested bind with its own id.
 */
package com.torrelix.jcompass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.ui.FlipEdgeView;
import com.torrelix.jcompass.ui.SeaStateView;

/**
 * Instances exist only through bind, so every field below, including the two nested bindings, is
 * non-null.
 */
public final class CompassBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the same object as rootView; bind fills it by casting the root rather than by a
   * child lookup.
   */
  @NonNull
  public final RelativeLayout CompoassLayoutView;

  @NonNull
  public final FrameLayout frmCompassContainer;

  @NonNull
  public final ImageView imgCompassBack;

  @NonNull
  public final ImageView imgLocationSource;

  @NonNull
  public final ImageView imgLocationSourceWarning;

  @NonNull
  public final ImageView imgMagneticNoiseWarning;

  @NonNull
  public final ImageView imgNorthPointer;

  @NonNull
  public final ImageView imgTargetLocationIcon;

  @NonNull
  public final ProgressBar prgAmbientMagneticNoise;

  @NonNull
  public final RelativeLayout rltBottomInfo;

  @NonNull
  public final RelativeLayout rltCompassContainer;

  @NonNull
  public final RelativeLayout tblCompassInfo;

  @NonNull
  public final LinearLayout tblSourceLocBar;

  @NonNull
  public final TextView txtAmbientMagneticNoiseInfo;

  @NonNull
  public final TextView txtLastUpdate;

  @NonNull
  public final TextView txtLocationInfo;

  /**
   * Typed as the custom SeaStateView, so bind assigns the generic lookup result to that type; a
   * view of another class with this id would fail with a ClassCastException.
   */
  @NonNull
  public final SeaStateView txtMagneticNoise;

  @NonNull
  public final TextView txtNorthAngel;

  @NonNull
  public final TextView txtSourceLocation;

  @NonNull
  public final TextView txtTargetAddress;

  @NonNull
  public final TextView txtTargetDistance;

  /**
   * Holds a nested binding, not a View; the included subtree's own root is reached through
   * viewCompass.getRoot().
   */
  @NonNull
  public final CompassDialBinding viewCompass;

  @NonNull
  public final FlipEdgeView viewCompassEdge;

  /**
   * Nested binding for the constellations subtree, built by ConstellationsBinding.bind while this
   * class's bind runs.
   */
  @NonNull
  public final ConstellationsBinding viewConstellations;

  /**
   * Receives the root twice, once as rootView and once as CompoassLayoutView; when called from
   * bind, both are the same RelativeLayout.
   */
  private CompassBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout CompoassLayoutView, @NonNull FrameLayout frmCompassContainer,
      @NonNull ImageView imgCompassBack, @NonNull ImageView imgLocationSource,
      @NonNull ImageView imgLocationSourceWarning, @NonNull ImageView imgMagneticNoiseWarning,
      @NonNull ImageView imgNorthPointer, @NonNull ImageView imgTargetLocationIcon,
      @NonNull ProgressBar prgAmbientMagneticNoise, @NonNull RelativeLayout rltBottomInfo,
      @NonNull RelativeLayout rltCompassContainer, @NonNull RelativeLayout tblCompassInfo,
      @NonNull LinearLayout tblSourceLocBar, @NonNull TextView txtAmbientMagneticNoiseInfo,
      @NonNull TextView txtLastUpdate, @NonNull TextView txtLocationInfo,
      @NonNull SeaStateView txtMagneticNoise, @NonNull TextView txtNorthAngel,
      @NonNull TextView txtSourceLocation, @NonNull TextView txtTargetAddress,
      @NonNull TextView txtTargetDistance, @NonNull CompassDialBinding viewCompass,
      @NonNull FlipEdgeView viewCompassEdge, @NonNull ConstellationsBinding viewConstellations) {
    this.rootView = rootView;
    this.CompoassLayoutView = CompoassLayoutView;
    this.frmCompassContainer = frmCompassContainer;
    this.imgCompassBack = imgCompassBack;
    this.imgLocationSource = imgLocationSource;
    this.imgLocationSourceWarning = imgLocationSourceWarning;
    this.imgMagneticNoiseWarning = imgMagneticNoiseWarning;
    this.imgNorthPointer = imgNorthPointer;
    this.imgTargetLocationIcon = imgTargetLocationIcon;
    this.prgAmbientMagneticNoise = prgAmbientMagneticNoise;
    this.rltBottomInfo = rltBottomInfo;
    this.rltCompassContainer = rltCompassContainer;
    this.tblCompassInfo = tblCompassInfo;
    this.tblSourceLocBar = tblSourceLocBar;
    this.txtAmbientMagneticNoiseInfo = txtAmbientMagneticNoiseInfo;
    this.txtLastUpdate = txtLastUpdate;
    this.txtLocationInfo = txtLocationInfo;
    this.txtMagneticNoise = txtMagneticNoise;
    this.txtNorthAngel = txtNorthAngel;
    this.txtSourceLocation = txtSourceLocation;
    this.txtTargetAddress = txtTargetAddress;
    this.txtTargetDistance = txtTargetDistance;
    this.viewCompass = viewCompass;
    this.viewCompassEdge = viewCompassEdge;
    this.viewConstellations = viewConstellations;
  }

  /**
   * Returns the RelativeLayout the lookups ran against, the same object as CompoassLayoutView.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attach, so the root gets no layout parameters from a container.
   */
  @NonNull
  public static CompassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; the attach happens afterwards if requested,
    // and parent must then be non-null.
    View root = inflater.inflate(R.layout.compass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompassBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // findChildViewById searches beneath the root and cannot return the root itself, so this
      // field is filled from rootView by cast; a root that is not a RelativeLayout fails here with
      // a ClassCastException before any lookup.
      RelativeLayout CompoassLayoutView = (RelativeLayout) rootView;

      // Lookups follow field order and stop at the first absent id; for example, if both
      // imgCompassBack and txtLastUpdate are missing, the exception names imgCompassBack.
      id = R.id.frmCompassContainer;
      FrameLayout frmCompassContainer = ViewBindings.findChildViewById(rootView, id);
      if (frmCompassContainer == null) {
        break missingId;
      }

      id = R.id.imgCompassBack;
      ImageView imgCompassBack = ViewBindings.findChildViewById(rootView, id);
      if (imgCompassBack == null) {
        break missingId;
      }

      id = R.id.imgLocationSource;
      ImageView imgLocationSource = ViewBindings.findChildViewById(rootView, id);
      if (imgLocationSource == null) {
        break missingId;
      }

      id = R.id.imgLocationSourceWarning;
      ImageView imgLocationSourceWarning = ViewBindings.findChildViewById(rootView, id);
      if (imgLocationSourceWarning == null) {
        break missingId;
      }

      id = R.id.imgMagneticNoiseWarning;
      ImageView imgMagneticNoiseWarning = ViewBindings.findChildViewById(rootView, id);
      if (imgMagneticNoiseWarning == null) {
        break missingId;
      }

      id = R.id.imgNorthPointer;
      ImageView imgNorthPointer = ViewBindings.findChildViewById(rootView, id);
      if (imgNorthPointer == null) {
        break missingId;
      }

      id = R.id.imgTargetLocationIcon;
      ImageView imgTargetLocationIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgTargetLocationIcon == null) {
        break missingId;
      }

      id = R.id.prgAmbientMagneticNoise;
      ProgressBar prgAmbientMagneticNoise = ViewBindings.findChildViewById(rootView, id);
      if (prgAmbientMagneticNoise == null) {
        break missingId;
      }

      id = R.id.rltBottomInfo;
      RelativeLayout rltBottomInfo = ViewBindings.findChildViewById(rootView, id);
      if (rltBottomInfo == null) {
        break missingId;
      }

      id = R.id.rltCompassContainer;
      RelativeLayout rltCompassContainer = ViewBindings.findChildViewById(rootView, id);
      if (rltCompassContainer == null) {
        break missingId;
      }

      id = R.id.tblCompassInfo;
      RelativeLayout tblCompassInfo = ViewBindings.findChildViewById(rootView, id);
      if (tblCompassInfo == null) {
        break missingId;
      }

      id = R.id.tblSourceLocBar;
      LinearLayout tblSourceLocBar = ViewBindings.findChildViewById(rootView, id);
      if (tblSourceLocBar == null) {
        break missingId;
      }

      id = R.id.txtAmbientMagneticNoiseInfo;
      TextView txtAmbientMagneticNoiseInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtAmbientMagneticNoiseInfo == null) {
        break missingId;
      }

      id = R.id.txtLastUpdate;
      TextView txtLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (txtLastUpdate == null) {
        break missingId;
      }

      id = R.id.txtLocationInfo;
      TextView txtLocationInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtLocationInfo == null) {
        break missingId;
      }

      id = R.id.txtMagneticNoise;
      SeaStateView txtMagneticNoise = ViewBindings.findChildViewById(rootView, id);
      if (txtMagneticNoise == null) {
        break missingId;
      }

      id = R.id.txtNorthAngel;
      TextView txtNorthAngel = ViewBindings.findChildViewById(rootView, id);
      if (txtNorthAngel == null) {
        break missingId;
      }

      id = R.id.txtSourceLocation;
      TextView txtSourceLocation = ViewBindings.findChildViewById(rootView, id);
      if (txtSourceLocation == null) {
        break missingId;
      }

      id = R.id.txtTargetAddress;
      TextView txtTargetAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtTargetAddress == null) {
        break missingId;
      }

      id = R.id.txtTargetDistance;
      TextView txtTargetDistance = ViewBindings.findChildViewById(rootView, id);
      if (txtTargetDistance == null) {
        break missingId;
      }

      id = R.id.viewCompass;
      // Looked up as a plain View because only its subtree is needed here; typed access comes from
      // the nested binding built next.
      View viewCompass = ViewBindings.findChildViewById(rootView, id);
      if (viewCompass == null) {
        break missingId;
      }
      // The nested check runs before viewCompassEdge is looked up. If both an inner dial view and
      // viewCompassEdge are missing, the exception comes from CompassDialBinding.bind and names
      // the inner dial id.
      CompassDialBinding binding_viewCompass = CompassDialBinding.bind(viewCompass);

      id = R.id.viewCompassEdge;
      FlipEdgeView viewCompassEdge = ViewBindings.findChildViewById(rootView, id);
      if (viewCompassEdge == null) {
        break missingId;
      }

      id = R.id.viewConstellations;
      View viewConstellations = ViewBindings.findChildViewById(rootView, id);
      if (viewConstellations == null) {
        break missingId;
      }
      // Like the dial, the constellations subtree is checked by its own bind; any exception it
      // throws propagates out of this method unchanged.
      ConstellationsBinding binding_viewConstellations = ConstellationsBinding.bind(viewConstellations);

      // Receives the wrapped bindings rather than the raw viewCompass and viewConstellations
      // views, which are not kept.
      return new CompassBinding((RelativeLayout) rootView, CompoassLayoutView, frmCompassContainer,
          imgCompassBack, imgLocationSource, imgLocationSourceWarning, imgMagneticNoiseWarning,
          imgNorthPointer, imgTargetLocationIcon, prgAmbientMagneticNoise, rltBottomInfo,
          rltCompassContainer, tblCompassInfo, tblSourceLocBar, txtAmbientMagneticNoiseInfo,
          txtLastUpdate, txtLocationInfo, txtMagneticNoise, txtNorthAngel, txtSourceLocation,
          txtTargetAddress, txtTargetDistance, binding_viewCompass, viewCompassEdge,
          binding_viewConstellations);
    }
    // Only failures at this level reach here; nested bind failures throw before id could be used.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
