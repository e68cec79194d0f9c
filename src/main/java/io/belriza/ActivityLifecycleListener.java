/*
 * Adapts Android's per-activity lifecycle callbacks to two calls on a single BelriZaSdkImpl, which
 * is held for as long as the listener lives. Only resume and pause reach the SDK, in the order
 * Android delivers them on the main thread. The other five callbacks exist because the interface
 * requires them and are left empty.
 */
package io.belriza;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Hands activity resumes and pauses to the SDK's session tracking; the other callbacks do nothing.
 */
/*package*/ class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

	@NonNull
	private final BelriZaSdkImpl sdk;

	/*package*/ ActivityLifecycleListener(@NonNull BelriZaSdkImpl sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onActivityResumed(@NonNull Activity activity) {
		sdk.onResume(activity);
	}

	@Override
	public void onActivityPaused(@NonNull Activity activity) {
		// Android pauses the outgoing activity before it resumes the incoming one, so a pause on
		// its own does not mean the app has left the foreground.
		sdk.onPause(activity);
	}

	@Override
	public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(@NonNull Activity activity) {
	}

	@Override
	public void onActivityStopped(@NonNull Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(@NonNull Activity activity) {
	}
}
