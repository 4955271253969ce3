// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient), for this
// build only: the real library is not served by any registry. There is no service to reach:
// connect() and disconnect() just switch the connected state, at once.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	private final List<Api> mApis;
	private boolean mConnected = false;

	private GoogleApiClient(List<Api> apis) {
		mApis = apis;
	}

	public void connect() {
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * True when the client is connected and was built with the given API.
	 */
	public boolean hasConnectedApi(Api api) {
		return mConnected && mApis.contains(api);
	}

	public static class Builder {

		private final List<Api> mApis = new ArrayList<>();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			mApis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(new ArrayList<>(mApis));
		}
	}
}
