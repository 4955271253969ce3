// Stand-in for Google Play services (com.google.android.gms.location.places.PlaceBuffer), for this
// build only: the real library is not served by any registry. A buffer holds the places of one
// answer and its status; release() empties it.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer implements Result {

	private final Status mStatus;
	private final List<Place> mPlaces;

	PlaceBuffer(Status status, List<Place> places) {
		mStatus = status;
		mPlaces = new ArrayList<>(places);
	}

	@Override
	public Status getStatus() {
		return mStatus;
	}

	public int getCount() {
		return mPlaces.size();
	}

	public Place get(int index) {
		return mPlaces.get(index);
	}

	public void release() {
		mPlaces.clear();
	}
}
