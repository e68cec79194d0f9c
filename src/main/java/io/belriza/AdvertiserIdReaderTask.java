/*
 * Fetches the advertising id through Google Play services and settles the promise once, either
 * with the id or, after logging it, with the failure. The call blocks, so it has to run off the
 * main thread, for example inside a TaskFuture on an executor.
 */
package io.belriza;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/*package*/ class AdvertiserIdReaderTask implements Task<String, Exception> {

	@NonNull
	private final Context context;

	@NonNull
	private final Logger logger;

	/*package*/ AdvertiserIdReaderTask(@NonNull Context context, @NonNull Logger logger) {
		this.context = context;
		this.logger = logger;
	}

	@Override
	public void execute(@NonNull Promise<String, Exception> promise) {
		try {
			promise.resolve(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
		} catch (Exception e) {
			logger.error("Failed to read advertiser id", e);
			promise.reject(e);
		}
	}
}
