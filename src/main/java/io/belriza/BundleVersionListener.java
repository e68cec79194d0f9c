/*
 * Both halves share one SharedPreferences file: onReceive writes the latest version and getVersion
 * reads it back, so a version received in an earlier process is still returned. The class never
 * registers itself. The registered flag only records what its caller reports, and it is volatile
 * so that a value set on one thread is seen on another.
 */
package io.belriza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Hears the bundle loader's BUNDLE_UPDATED broadcast and keeps the version from its "version"
 * extra in the app's SharedPreferences, so that it outlives the process.
 */
/*package*/ class BundleVersionListener extends BroadcastReceiver implements BundleVersionProvider {

	/*package*/ static final String EXTRA_VERSION = "version";

	private static final String NAME = "belriza-bundle";

	private static final String KEY_VERSION = "version";

	@NonNull
	private final SharedPreferences preferences;

	private volatile boolean registered;

	/*package*/ BundleVersionListener(@NonNull Context context) {
		this.preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	@Override
	public void onReceive(@NonNull Context context, @NonNull Intent intent) {
		String version = intent.getStringExtra(EXTRA_VERSION);
		// A broadcast without the extra keeps the stored version rather than clearing it.
		if (version != null) {
			preferences.edit().putString(KEY_VERSION, version).apply();
		}
	}

	@Override
	@Nullable
	public String getVersion() {
		return preferences.getString(KEY_VERSION, null);
	}

	/*package*/ void setRegistered(boolean registered) {
		this.registered = registered;
	}

	/*package*/ boolean isRegistered() {
		return registered;
	}
}
