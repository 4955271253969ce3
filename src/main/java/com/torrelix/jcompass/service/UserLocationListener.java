package com.torrelix.jcompass.service;

import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.listeners.OnLocationChangeListener;

/**
 * Copies every location and provider-state update into the service's mUserLocation, which the
 * position search loop polls.
 */
class UserLocationListener implements OnLocationChangeListener {
	
	final BackgroundService service;
    
	UserLocationListener(BackgroundService service){
		this.service = service;
	}
    
	@Override
	public void onChange(UserLocation userlocation) {

		service.mUserLocation = userlocation;
	}

	@Override
	public void onProviderChange(UserLocation userlocation) {
		service.mUserLocation = userlocation;
	}

}
