// Stand-in for Google Play services (com.google.android.gms.common.api.Api), for this build only:
// the real library is not served by any registry. An API is known by its name.
package com.google.android.gms.common.api;

public class Api {

	private final String mName;

	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
