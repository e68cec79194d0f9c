/*
 * Default Logger that forwards each level to the matching android.util.Log call under one fixed
 * tag, so all SDK output can be filtered by that tag.
 */
package io.belriza;

import android.util.Log;

import androidx.annotation.NonNull;

/*package*/ class LoggerImpl implements Logger {

	@NonNull
	static final String TAG = "AlAttLib";

	@Override
	public void debug(@NonNull String message) {
		Log.d(TAG, message);
	}

	@Override
	public void info(@NonNull String message) {
		Log.i(TAG, message);
	}

	@Override
	public void warn(@NonNull String message) {
		Log.w(TAG, message);
	}

	@Override
	public void error(@NonNull String message) {
		Log.e(TAG, message);
	}

	@Override
	public void error(@NonNull String message, @NonNull Exception error) {
		Log.e(TAG, message, error);
	}

}
