// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptorFactory),
// for this build only: the real library is not served by any registry.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null, -1f);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(0, image, -1f);
	}

	/** hue in degrees, 0 (inclusive) to 360 (exclusive). */
	public static BitmapDescriptor defaultMarker(float hue) {
		if (hue < 0f || hue >= 360f)
			throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
		return new BitmapDescriptor(0, null, hue);
	}
}
