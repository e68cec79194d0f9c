package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Future;

/**
 * Public SDK surface; one instance comes from BelriZaSdkBuilder.build().
 */
public interface BelriZaSdk {

	/**
	 * Releases receivers, lifecycle callbacks and executors. Work submitted afterwards cannot run.
	 */
	void onDestroy();

	@NonNull
	Future<AttributionResponse> attributeUser();

    /**
     * The channel may be null, in which case the link has no channel parameter.
     */
    @NonNull
    Future<String> getAffiliateLink(@Nullable String channel);

	/**
	 * Reads only local storage and never starts a request. Returns null when nothing is stored.
	 */
	@Nullable
	AttributionResponse getCachedAttribution();

	@NonNull
	Version getSdkVersion();

	<V> void toPromise(@NonNull Future<V> future, @NonNull Promise<V, Exception> targetPromise);

	/**
	 * Submits a {@code PublishableUserEvent} for publication.
	 * <p>
	 * If upon publication there was a connection issue, publication will be retried
	 * up to 5 times.
	 * <p>
	 * If there is a pending {@link #attributeUser()} task, this event will wait for it
	 * to be completed before attempting to publish.
	 * <p>
	 * In case multiple events are being submitted, serial execution order is not guaranteed!
	 *
	 * @param event     {@link PublishableUserEvent} to be published
	 * @return The same event object for convenience, wrapped in a {@link Future} that you
	 * can observe.
	 */
	@NonNull
	Future<?> publishEvent(@NonNull PublishableUserEvent event);

	@NonNull
	Version getAppVersionAtInstall();
}
