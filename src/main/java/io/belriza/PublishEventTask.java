/*
 * Task that sends one user event: it blocks on the advertiser id and attribution futures, builds
 * the payload with the user's uuid, and posts it through a new NetworkRequest. Its promise
 * resolves with the original event once the server accepts the request, and rejects on any failure
 * along the way.
 */
package io.belriza;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.UUID;
import java.util.concurrent.Future;

import org.json.JSONObject;

/*package*/ class PublishEventTask implements Task<PublishableUserEvent, Exception> {

	@NonNull
	private final Context context;

	@NonNull
	private final PublishableUserEvent event;

	@NonNull
	private final Future<String> advertiserId;

	@NonNull
	private final Future<AttributionResponse> attributionResponse;

	@NonNull
	private final BundleVersionListener bundleVersionListener;

	@NonNull
	private final Environment environment;

	@NonNull
	private final HttpClient httpClient;

	@NonNull
	private final String apiToken;

	/*package*/ PublishEventTask(
			@NonNull Context context,
			@NonNull PublishableUserEvent event,
			@NonNull Future<String> advertiserId,
			@NonNull Future<AttributionResponse> attributionResponse,
			@NonNull BundleVersionListener bundleVersionListener,
			@NonNull Environment environment, @NonNull HttpClient httpClient, @NonNull String apiToken) {
		this.context = context;
		this.event = event;
		this.advertiserId = advertiserId;
		this.attributionResponse = attributionResponse;
		this.bundleVersionListener = bundleVersionListener;
		this.environment = environment;
		this.httpClient = httpClient;
		this.apiToken = apiToken;
	}

	@Override
	public void execute(@NonNull final Promise<PublishableUserEvent, Exception> promise) {
		try {
			// Blocks the pool thread until the advertiser id lookup finishes; a null id rejects
			// without sending anything.
			String advertiserId = this.advertiserId.get();
			if (advertiserId == null) {
				promise.reject(new RuntimeException("Failed to acquire advertiser id"));
				return;
			}
			// Also waits for attribution, so no event is sent before the user has a uuid; a failed
			// attribution throws here and is rejected through the catch below.
			AttributionResponse response = this.attributionResponse.get();
			UUID userId = response.getUuid();
			JSONEncodable model = event.build(context, DeviceInfo.getInstance(), advertiserId, userId, bundleVersionListener);
			NetworkRequest networkRequest = new NetworkRequest(environment, apiToken, httpClient);
			networkRequest.postEvent(context, model, advertiserId, userId.toString(), new Promise<JSONObject, Exception>() {
				@Override
				public void resolve(JSONObject value) {
					// The server's JSON reply is ignored; success hands back the submitted event.
					promise.resolve(event);
				}

				@Override
				public void reject(@NonNull Exception error) {
					promise.reject(new RuntimeException("Publish post request failed", error));
				}
			});
		} catch (Exception e) {
			promise.reject(e);
		}
	}
}
