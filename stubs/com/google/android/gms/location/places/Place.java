// Stand-in for Google Play services (com.google.android.gms.location.places.Place), for this build
// only: the real library is not served by any registry. A place is plain data; PlacePicker.getPlace
// makes one from a result intent, and a test can make one with the constructor.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Place {

	private final String mId;
	private final CharSequence mName;
	private final CharSequence mAddress;
	private final LatLng mLatLng;
	private final List<Integer> mPlaceTypes;

	public Place(String id, CharSequence name, CharSequence address, LatLng latLng, List<Integer> placeTypes) {
		mId = id;
		mName = name;
		mAddress = address;
		mLatLng = latLng;
		mPlaceTypes = Collections.unmodifiableList(new ArrayList<>(placeTypes));
	}

	public String getId() {
		return mId;
	}

	public CharSequence getName() {
		return mName;
	}

	public CharSequence getAddress() {
		return mAddress;
	}

	public LatLng getLatLng() {
		return mLatLng;
	}

	public List<Integer> getPlaceTypes() {
		return mPlaceTypes;
	}
}
