// Stand-in for Google Play services (com.google.android.gms.common.api.Status), for this build
// only: the real library is not served by any registry. Code SUCCESS means success, any other
// code a failure.
package com.google.android.gms.common.api;

public class Status {

	public static final int SUCCESS = 0;
	public static final int ERROR = 13;

	private final int mStatusCode;
	private final String mStatusMessage;

	public Status(int statusCode, String statusMessage) {
		mStatusCode = statusCode;
		mStatusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return mStatusCode == SUCCESS;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public String getStatusMessage() {
		return mStatusMessage;
	}

	@Override
	public String toString() {
		return "Status{code=" + mStatusCode + ", message=" + mStatusMessage + "}";
	}
}
