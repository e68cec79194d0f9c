package io.belriza;

import androidx.annotation.Nullable;

/*package*/ interface BundleVersionProvider {

	/**
	 * The app bundle's version, or null when none has been received.
	 */
	@Nullable
	String getVersion();
}
