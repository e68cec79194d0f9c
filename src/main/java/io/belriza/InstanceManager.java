/*
 * Both methods lock on the class, so a set and a clear from different threads cannot interleave.
 * setInstance replaces any earlier instance without clearing it first.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps the one live SDK instance.
 */
/*package*/ class InstanceManager {

	@Nullable
	private static BelriZaSdk instance;

	/*package*/ static synchronized void setInstance(@NonNull BelriZaSdk sdk) {
		instance = sdk;
	}

	/**
	 * Clears the live instance only when it is the given one, so a destroyed old instance does not
	 * clear a newer one.
	 */
	/*package*/ static synchronized void clearInstance(@NonNull BelriZaSdk sdk) {
		if (instance == sdk) {
			instance = null;
		}
	}
}
