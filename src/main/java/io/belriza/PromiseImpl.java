/*
 * Each call is posted rather than run inline, so the app's callback always runs later on the main
 * looper, even when the promise is settled from the main thread.
 */
package io.belriza;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Hands each outcome on to the app's promise on the main thread, so its callback can touch views.
 */
/*package*/ class PromiseImpl<V> implements Promise<V, Exception> {

	@NonNull
	private final Promise<V, Exception> target;

	/**
	 * Bound to the main looper, so a wrapper can be constructed on any thread.
	 */
	@NonNull
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/*package*/ PromiseImpl(@NonNull Promise<V, Exception> target) {
		this.target = target;
	}

	@Override
	public void resolve(@NonNull V value) {
		mainHandler.post(() -> target.resolve(value));
	}

	@Override
	public void reject(@NonNull Exception reason) {
		mainHandler.post(() -> target.reject(reason));
	}
}
