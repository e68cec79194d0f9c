package io.belriza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Collects options for BelriZaSdkImpl. Defaults are a Logcat logger, the default URL shortener,
 * the broadcast receiver on, activity tracking on, and no current activity.
 */
public class BelriZaSdkBuilder implements SdkBuilder {

	@NonNull
	/*package*/ final Context context;

	@NonNull
	/*package*/ final String apiToken;

	@NonNull
	/*package*/ Logger logger;

	@NonNull
	/*package*/ UrlShortener urlShortener;

	/*package*/ boolean enableBroadcastReceiver;

	/*package*/ boolean enableActivityTracking;

	/**
	 * When set, the SDK opens a session for this activity straight away. An activity that is
	 * already resumed gets no onResume callback after registration.
	 */
	@Nullable
	/*package*/ Activity currentActivity;

	/**
	 * @param context (Application-)Context to use
	 * @param apiToken sandbox or production token - both encode the
	 *                 environment it targets ('sandbox-' or 'prod-' prefix),
	 *                 so the environment is not an explicit parameter
	 *                 to this builder.
	 */
	public BelriZaSdkBuilder(@NonNull Context context, @NonNull String apiToken) {
		// Stores the application context so no Activity is retained. build() checks this converted
		// context, not the one passed in.
		this.context = context.getApplicationContext();
		this.apiToken = apiToken;
		this.logger = new LoggerImpl();
		this.urlShortener = new DefaultUrlShortener();
		this.enableBroadcastReceiver = true;
		this.enableActivityTracking = true;
		this.currentActivity = null;
	}

	@Override
	@NonNull
	public SdkBuilder setLogger(@NonNull Logger logger) {
		this.logger = logger;
		return this;
	}

	@Override
	@NonNull
	public SdkBuilder setUrlShortener(@NonNull UrlShortener urlShortener) {
		this.urlShortener = urlShortener;
		return this;
	}

	/**
	 * This method enables (default) or disables our internal broadcast receiver that is
	 * responsible for receiving bundle version updates.
	 *
	 * @param enable Whether to enable the broadcast receiver or not. Default: enabled
	 * @return This builder instance for fluent interface usage
	 */
	@Override
	@NonNull
	public SdkBuilder setEnableBroadcastReceiver(boolean enable) {
		this.enableBroadcastReceiver = enable;
		return this;
	}

	/**
	 * This method enables (default) or disables automatic activity tracking using
	 * ActivityLifecycleCallbacks.
	 *
	 * @param enableActivityTracking - whether automatic activity tracking should be enabled or not
	 * @return This builder instance for fluent interface usage
	 */
	@Override
	@NonNull
	public SdkBuilder setEnableActivityTracking(boolean enableActivityTracking) {
		this.enableActivityTracking = enableActivityTracking;
		return this;
	}

	/**
	 * Sets the current activity for session tracking.
	 *
	 * @param activity - the still active activity
	 * @return This builder instance for fluent interface usage
	 */
	@Override
	@NonNull
	public SdkBuilder setCurrentActivity(@NonNull Activity activity) {
		this.currentActivity = activity;
		return this;
	}

	@Override
	@NonNull
	public BelriZaSdk build() {
		Application application = null;
		// Session tracking needs an Application to register lifecycle callbacks. Without one, the
		// SDK still builds and only tracking is off.
		if (this.enableActivityTracking) {
			if (context instanceof Application) {
				application = (Application) context;
			} else {
				logger.warn("(Application-)Context is not an instance of Application, session tracking will not be available");
			}
		}
		// Throws IllegalArgumentException when the API token lacks a 'prod-' or 'sandbox-' prefix.
		return new BelriZaSdkImpl(this, application, currentActivity);
	}
}
