package com.torrelix.jcompass.listeners;

import com.torrelix.jcompass.entity.UserLocation;

public interface OnLocationChangeListener {
	void onChange(UserLocation userlocation);

	void onProviderChange(UserLocation userlocation);
}
