// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptor), for
// this build only: the real library is not served by any registry. A descriptor only remembers
// what it was made from: a drawable resource, a bitmap, or the hue of the default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final int mResourceId;
	private final Bitmap mBitmap;
	private final float mHue;

	BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
		mResourceId = resourceId;
		mBitmap = bitmap;
		mHue = hue;
	}

	/** The drawable resource, or 0. */
	public int getResourceId() {
		return mResourceId;
	}

	/** The bitmap, or null. */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	/** The default marker's hue, or -1 when made from a resource or bitmap. */
	public float getHue() {
		return mHue;
	}

	@Override
	public String toString() {
		if (mResourceId != 0)
			return "BitmapDescriptor{resource=0x" + Integer.toHexString(mResourceId) + "}";
		if (mBitmap != null)
			return "BitmapDescriptor{bitmap=" + mBitmap.getWidth() + "x" + mBitmap.getHeight() + "}";
		return "BitmapDescriptor{defaultMarker hue=" + mHue + "}";
	}
}
