/*
 * Stand-in for Google Play's install referrer library (see InstallReferrerClient).
 */
package com.android.installreferrer.api;

import androidx.annotation.NonNull;

public class ReferrerDetails {

	@NonNull
	private final String installReferrer;

	private final long referrerClickTimestampSeconds;

	private final long installBeginTimestampSeconds;

	ReferrerDetails(@NonNull String installReferrer, long referrerClickTimestampSeconds, long installBeginTimestampSeconds) {
		this.installReferrer = installReferrer;
		this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
		this.installBeginTimestampSeconds = installBeginTimestampSeconds;
	}

	@NonNull
	public String getInstallReferrer() {
		return installReferrer;
	}

	public long getReferrerClickTimestampSeconds() {
		return referrerClickTimestampSeconds;
	}

	public long getInstallBeginTimestampSeconds() {
		return installBeginTimestampSeconds;
	}
}
