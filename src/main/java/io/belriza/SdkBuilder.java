/*
 * Fluent configuration interface: each setter returns an SdkBuilder so calls can be chained, and
 * build() yields the BelriZaSdk.
 */
package io.belriza;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface SdkBuilder {

    @NonNull
    SdkBuilder setCurrentActivity(@NonNull Activity activity);

    @NonNull
    SdkBuilder setEnableActivityTracking(boolean enable);

    @NonNull
    SdkBuilder setEnableBroadcastReceiver(boolean enable);

    @NonNull
    SdkBuilder setLogger(@NonNull Logger logger);

    @NonNull
    SdkBuilder setUrlShortener(@NonNull UrlShortener urlShortener);

    @NonNull
    BelriZaSdk build();
}
