// Stand-in for Google Play services (com.google.android.gms.common.api.PendingResult), for this
// build only: the real library is not served by any registry. The result is known when this is
// made; the callback gets it asynchronously, posted to the main thread's looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(mResult);
			}
		});
	}
}
