/*
 * Opens a connection to the Play Store's install-referrer service and settles the promise from the
 * listener callback. execute therefore returns before the result is known, and a TaskFuture
 * wrapped around it completes later.
 */
package io.belriza;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * Reads the install referrer once: resolves with its details when the setup answers OK, rejects
 * otherwise, and ends the connection either way.
 */
/*package*/ class InstallReferrerReader implements Task<ReferrerDetails, Exception> {

	@NonNull
	private final Context context;

	/*package*/ InstallReferrerReader(@NonNull Context context) {
		this.context = context;
	}

	@Override
	public void execute(@NonNull Promise<ReferrerDetails, Exception> promise) {
		InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
		client.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				try {
					if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
						promise.resolve(client.getInstallReferrer());
					} else {
						promise.reject(new RuntimeException("Install referrer setup failed with code " + responseCode));
					}
				} catch (Exception e) {
					promise.reject(e);
				} finally {
					// Ended in finally so the connection is released whether the read succeeded,
					// the code was not OK or getInstallReferrer threw.
					client.endConnection();
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {
				// If the service drops after setup has already settled the promise, a TaskFuture's
				// first-settlement rule ignores this second reject.
				promise.reject(new RuntimeException("Install referrer service disconnected"));
			}
		});
	}
}
