// Stand-in for Google Play services (com.google.android.gms.location.places.GeoDataApi), for this
// build only: the real library is not served by any registry. There is no server: it knows the
// places that PlacePicker.getPlace has returned in this process, by id.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoDataApi {

	private final Map<String, Place> mKnownPlaces = new HashMap<>();

	GeoDataApi() {
	}

	/**
	 * Called by PlacePicker.getPlace for every place it returns; places without an id are not kept.
	 */
	public synchronized void rememberPlace(Place place) {
		if (place.getId() != null) {
			mKnownPlaces.put(place.getId(), place);
		}
	}

	/**
	 * Succeeds with the places in the order asked when every id is known and the client is
	 * connected with Places.GEO_DATA_API; otherwise fails with an empty buffer.
	 */
	public synchronized PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
		List<Place> found = new ArrayList<>();
		Status status;
		if (client == null || !client.hasConnectedApi(Places.GEO_DATA_API)) {
			status = new Status(Status.ERROR, "GoogleApiClient is not connected with Places.GEO_DATA_API");
		}
		else {
			status = new Status(Status.SUCCESS, null);
			for (String placeId : placeIds) {
				Place place = mKnownPlaces.get(placeId);
				if (place == null) {
					status = new Status(Status.ERROR, "No place with id " + placeId);
					found.clear();
					break;
				}
				found.add(place);
			}
		}
		return new PendingResult<>(new PlaceBuffer(status, found));
	}
}
