/*
 * Lets a host give any fragment a target contact and a current location.
 */
package com.torrelix.jcompass.fragment;

import com.torrelix.jcompass.entity.UserLocation;

public interface AppFragment {
	void setTargetLocation(String contact);
	void setCurrentLocation(UserLocation location);
}
