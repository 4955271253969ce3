/*
 * Turns a Location into a short comma-joined address using the platform Geocoder, with a blocking
 * call and a background-thread variant. The last non-empty result and its location are kept in
 * shared static fields, and the synchronized lookup guards them so concurrent calls serialize.
 */
package com.torrelix.jcompass.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.torrelix.jcompass.listeners.OnDataChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocoderHelper {

	private static String LastAddress = "";
	private static Location lastLoc = null;

	public static synchronized String getAddressFromLocation(Location location,
			final Context context) {

		// A fix within 50 metres of the last successful one reuses its address without querying
		// the Geocoder.
		if (lastLoc != null && lastLoc.distanceTo(location) < 50) {
			return LastAddress;
		}

		String ret = "";
		try {
			Geocoder coder = new Geocoder(context, Locale.getDefault());
			List<Address> list = coder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (list != null && list.size() > 0) {
				Address address = list.get(0);

				List<String> parts = new ArrayList<String>();

				parts.add(address.getAddressLine(0));

				if (address.getLocality() != null  && !address.getLocality().equals(address.getAddressLine(0))) {
					parts.add(address.getLocality());
				}

				if (address.getAdminArea() != null) {
					parts.add(address.getAdminArea());
				}

				// The country is added only if fewer than two parts were collected, so an address
				// line plus an admin area never gets the country.
				if (address.getCountryName() != null && parts.size()<2) {
					parts.add(address.getCountryName());
				}

				ret = TextUtils.join(", ", parts);
				if (ret.length() > 0) {
					LastAddress = ret;
					lastLoc = location;
				}
			}

		} catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * The listener is called on the new thread, not the caller's, and receives an empty string
	 * when lookup fails.
	 */
	public static void getAddressFromLocationAsync(final Location location,
			final Context context, final OnDataChangeListener dataChangeListener) {
		new Thread() {
			public void run() {
				String address = getAddressFromLocation(location, context); // connect
																			// and
																			// retreive
																			// data
				dataChangeListener.onDataChange(address);
			};
		}.start();
	}
}
