/*
 * Stand-in for Google Play's install referrer library, which no registry here serves: only the
 * members that the SDK calls. The setup always answers OK, and the referrer comes from the system
 * property "installreferrer.referrer", or is Play's organic referrer when that is unset.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import androidx.annotation.NonNull;

public class InstallReferrerClient {

	public static final class InstallReferrerResponse {
		public static final int OK = 0;
	}

	public static final class Builder {

		@NonNull
		private final Context context;

		private Builder(@NonNull Context context) {
			this.context = context;
		}

		@NonNull
		public InstallReferrerClient build() {
			return new InstallReferrerClient(context);
		}
	}

	@NonNull
	private final Context context;

	private InstallReferrerClient(@NonNull Context context) {
		this.context = context;
	}

	@NonNull
	public static Builder newBuilder(@NonNull Context context) {
		return new Builder(context);
	}

	public void startConnection(@NonNull InstallReferrerStateListener listener) {
		listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
	}

	/**
	 * The click time is unknown here (0); the install began when the package was first installed.
	 */
	@NonNull
	public ReferrerDetails getInstallReferrer() throws RemoteException {
		long installBeginSeconds = 0;
		try {
			installBeginSeconds = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
		} catch (PackageManager.NameNotFoundException e) {
			// the install time stays unknown
		}
		String referrer = System.getProperty("installreferrer.referrer", "utm_source=google-play&utm_medium=organic");
		return new ReferrerDetails(referrer, 0, installBeginSeconds);
	}

	public void endConnection() {
	}
}
