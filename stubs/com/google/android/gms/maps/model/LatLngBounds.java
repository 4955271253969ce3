// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.LatLngBounds), for this
// build only: the real library is not served by any registry. The builder keeps the smallest box
// holding every included point (it does not wrap across the 180th meridian).
package com.google.android.gms.maps.model;

public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static final class Builder {

		private double mSouth = Double.POSITIVE_INFINITY;
		private double mNorth = Double.NEGATIVE_INFINITY;
		private double mWest = Double.POSITIVE_INFINITY;
		private double mEast = Double.NEGATIVE_INFINITY;

		public Builder() {
		}

		public Builder include(LatLng point) {
			mSouth = Math.min(mSouth, point.latitude);
			mNorth = Math.max(mNorth, point.latitude);
			mWest = Math.min(mWest, point.longitude);
			mEast = Math.max(mEast, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (mSouth > mNorth)
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
