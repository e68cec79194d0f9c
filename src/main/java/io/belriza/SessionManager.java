/*
 * Resume, pause and the delayed close all go through synchronized methods and a main-looper
 * Handler, so the close runs on the main thread. A single Runnable instance is kept so that
 * removeCallbacks can cancel the exact close that postDelayed queued.
 */
package io.belriza;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

/**
 * Tracks the app's foreground time. A pause closes the session only when no resume follows within
 * the grace time, so moving from one activity to the next keeps it open. A closed session is
 * published as one "session" event with its length in seconds, up to the last pause.
 */
/*package*/ class SessionManager {

	/*package*/ static final String EVENT_NAME = "session";

	/*package*/ static final long GRACE_MILLIS = 5000;

	@NonNull
	private final BelriZaSdkImpl sdk;

	@NonNull
	private final Handler handler = new Handler(Looper.getMainLooper());

	@NonNull
	private final Runnable closeSession = this::closeSession;

	/**
	 * Start and last pause in elapsed real time; -1 while no session is open.
	 */
	private long startedAt = -1;

	private long pausedAt;

	/**
	 * Keeps the SDK only: its fields are not yet set when this runs.
	 */
	/*package*/ SessionManager(@NonNull BelriZaSdkImpl sdk) {
		this.sdk = sdk;
	}

	/*package*/ synchronized void onResume(@NonNull Activity activity) {
		handler.removeCallbacks(closeSession);
		if (startedAt == -1) {
			startedAt = SystemClock.elapsedRealtime();
		}
	}

	/*package*/ synchronized void onPause(@NonNull Activity activity) {
		pausedAt = SystemClock.elapsedRealtime();
		handler.removeCallbacks(closeSession);
		handler.postDelayed(closeSession, GRACE_MILLIS);
	}

	/*package*/ synchronized void shutdown() {
		handler.removeCallbacks(closeSession);
	}

	private synchronized void closeSession() {
		if (startedAt == -1) {
			return;
		}
		// Measured to the last pause, not to when the close fires, so the grace time is not
		// counted. For example, a session started at 10000 ms and paused at 70500 ms gives 60.5
		// seconds.
		double seconds = (pausedAt - startedAt) / 1000.0;
		// Reset before publishing, so the next resume starts a fresh session.
		startedAt = -1;
		sdk.publishEvent(new PublishableUserEvent(EVENT_NAME, "", "", "", seconds, Unit.SECONDS));
	}
}
