// Stand-in for Google Play services (com.google.android.gms.location.places.ui.PlacePicker), for
// this build only: the real library is not served by any registry. The picker is an ordinary
// activity intent (no activity here answers it); the picked place comes back in the result
// intent's extras, under the EXTRA_* keys below.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PlacePicker {

	public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

	public static final String EXTRA_ID = "id";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_ADDRESS = "address";
	public static final String EXTRA_LATITUDE = "latitude";
	public static final String EXTRA_LONGITUDE = "longitude";
	/** int[] of place type codes. */
	public static final String EXTRA_TYPES = "types";

	private PlacePicker() {
	}

	/**
	 * Returns null when the intent holds no position. The place is also remembered by id for
	 * Places.GeoDataApi.getPlaceById.
	 */
	public static Place getPlace(Context context, Intent intent) {
		if (intent == null || !intent.hasExtra(EXTRA_LATITUDE) || !intent.hasExtra(EXTRA_LONGITUDE)) {
			return null;
		}

		String name = intent.getStringExtra(EXTRA_NAME);
		String address = intent.getStringExtra(EXTRA_ADDRESS);
		LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0));

		List<Integer> types = new ArrayList<>();
		int[] typeCodes = intent.getIntArrayExtra(EXTRA_TYPES);
		if (typeCodes != null) {
			for (int type : typeCodes) {
				types.add(type);
			}
		}

		Place place = new Place(intent.getStringExtra(EXTRA_ID),
				name == null ? "" : name,
				address == null ? "" : address,
				latLng, types);
		Places.GeoDataApi.rememberPlace(place);
		return place;
	}

	public static class IntentBuilder {

		public IntentBuilder() {
		}

		public Intent build(Activity activity) {
			return new Intent(ACTION_PICK_PLACE);
		}
	}
}
