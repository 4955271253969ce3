// Stand-in for Google Play services Maps (com.google.android.gms.maps.CameraUpdate), for this build
// only: the real library is not served by any registry. An update is either a target with a zoom,
// or bounds to fit into the map view (minus padding) with the largest zoom that holds them, on a
// Web Mercator world 256 dp wide at zoom 0.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	private static final double MAX_MERCATOR_LATITUDE = 85.05112878;
	private static final double WORLD_SIZE_DP = 256.0;

	private final LatLng mTarget;
	private final float mZoom;
	private final LatLngBounds mBounds;
	private final int mPadding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		mTarget = target;
		mZoom = zoom;
		mBounds = bounds;
		mPadding = padding;
	}

	/**
	 * The camera after this update. A bounds update needs the laid-out map view: with no view or
	 * a view of size 0 it throws IllegalStateException.
	 */
	CameraPosition apply(View mapView) {
		if (mBounds == null) {
			return new CameraPosition(mTarget, clampZoom(mZoom));
		}

		if (mapView == null || mapView.getWidth() == 0 || mapView.getHeight() == 0) {
			throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet.");
		}

		float density = mapView.getResources().getDisplayMetrics().density;
		double width = Math.max(1, mapView.getWidth() - 2 * mPadding) / density;
		double height = Math.max(1, mapView.getHeight() - 2 * mPadding) / density;

		double south = mercatorY(mBounds.southwest.latitude);
		double north = mercatorY(mBounds.northeast.latitude);
		double lonFraction = (mBounds.northeast.longitude - mBounds.southwest.longitude) / 360.0;
		double latFraction = (north - south) / (2 * Math.PI);

		double zoom = MAX_ZOOM;
		if (lonFraction > 0) {
			zoom = Math.min(zoom, log2(width / (WORLD_SIZE_DP * lonFraction)));
		}
		if (latFraction > 0) {
			zoom = Math.min(zoom, log2(height / (WORLD_SIZE_DP * latFraction)));
		}

		LatLng center = new LatLng(
				Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))),
				(mBounds.southwest.longitude + mBounds.northeast.longitude) / 2);
		return new CameraPosition(center, clampZoom((float) zoom));
	}

	private static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	private static double mercatorY(double latitude) {
		double lat = Math.toRadians(Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, latitude)));
		return Math.log(Math.tan(Math.PI / 4 + lat / 2));
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
