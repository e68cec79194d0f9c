/*
 * Shared base for the SDK implementation: it holds the logger and supplies the SDK version that
 * event payloads also report.
 */
package io.belriza;

import androidx.annotation.NonNull;

/*package*/ abstract class BelriZaSdkBase implements BelriZaSdk {

	@NonNull
	/*package*/ final Logger logger;

	/*package*/ BelriZaSdkBase(@NonNull Logger logger) {
		this.logger = logger;
	}

	@Override
	@NonNull
	public Version getSdkVersion() {
		return currentSdkVersion();
	}

	/*package*/ static Version currentSdkVersion() {
		return new VersionImpl(2, 31);
	}

}
