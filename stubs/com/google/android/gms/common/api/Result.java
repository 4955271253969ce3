// Stand-in for Google Play services (com.google.android.gms.common.api.Result), for this build
// only: the real library is not served by any registry.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
