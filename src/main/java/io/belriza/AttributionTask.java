/*
 * Runs on a worker thread. It blocks on both futures, builds the request body and relies on
 * NetworkRequest to call back the inner promise. Parsing and storing happen inside that callback,
 * so Store.setAttributionFinished runs only for a response that parsed completely, and it runs
 * before the caller's promise resolves. Every failure path ends in a reject of the caller's
 * promise.
 */
package io.belriza;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.installreferrer.api.ReferrerDetails;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One attribution attempt: waits for the advertiser id and the install referrer, posts them to
 * the attribution server, stores its answer and resolves with it. A failed referrer read is logged
 * and the install is attributed without a referrer.
 */
/*package*/ class AttributionTask implements Task<AttributionResponse, Exception> {

	@NonNull
	private final Context context;

	@NonNull
	private final Future<String> advertiserId;

	@NonNull
	private final Future<ReferrerDetails> referrerDetails;

	@NonNull
	private final Environment environment;

	@NonNull
	private final String apiToken;

	@NonNull
	private final HttpClient httpClient;

	@NonNull
	private final Logger logger;

	/*package*/ AttributionTask(@NonNull Context context, @NonNull Future<String> advertiserId,
			@NonNull Future<ReferrerDetails> referrerDetails, @NonNull Environment environment,
			@NonNull String apiToken, @NonNull HttpClient httpClient, @NonNull Logger logger) {
		this.context = context;
		this.advertiserId = advertiserId;
		this.referrerDetails = referrerDetails;
		this.environment = environment;
		this.apiToken = apiToken;
		this.httpClient = httpClient;
		this.logger = logger;
	}

	@Override
	public void execute(@NonNull Promise<AttributionResponse, Exception> promise) {
		try {
			// Blocks until the advertiser id task settles. A failure surfaces as
			// ExecutionException and, because this line is outside the inner try, rejects the
			// whole attempt, so attribution never goes ahead without an advertiser id.
			String advertiserId = this.advertiserId.get();
			JSONObject body = new JSONObject();
			try {
				// Only ExecutionException is caught here: a failed referrer read leaves the body
				// as the empty object "{}", while an interrupt still falls through to the outer
				// catch and rejects.
				ReferrerDetails details = referrerDetails.get();
				body.put("referrer", details.getInstallReferrer())
						.put("referrerClickTimestampSeconds", details.getReferrerClickTimestampSeconds())
						.put("installBeginTimestampSeconds", details.getInstallBeginTimestampSeconds());
			} catch (ExecutionException e) {
				logger.error("Failed to read install referrer, attributing without it", e);
			}
			// A fresh NetworkRequest is built for each attempt, and the advertiser id is passed as
			// its own argument, not inside the body.
			new NetworkRequest(environment, apiToken, httpClient).postAttribution(context, body.toString(), advertiserId,
					new Promise<JSONObject, Exception>() {
						@Override
						public void resolve(@NonNull JSONObject value) {
							AttributionResponse response;
							try {
								// A missing or malformed required field, a bad UUID or an
								// unparsable createdAt all land here, and the attempt rejects
								// without storing anything.
								response = parse(value);
							} catch (Exception e) {
								promise.reject(new RuntimeException("Failed to parse attribution response", e));
								return;
							}
							Store.setAttributionFinished(context, response);
							promise.resolve(response);
						}

						@Override
						public void reject(@NonNull Exception reason) {
							promise.reject(reason);
						}
					});
		} catch (Exception e) {
			promise.reject(e);
		}
	}

	@NonNull
	private static AttributionResponse parse(@NonNull JSONObject json) throws Exception {
		// optJSONObject returns null both when the key is missing and when its value is not an
		// object, so either case yields no recruiter. A recruiter object that is present needs
		// both ids, or the whole parse fails.
		JSONObject recruiter = json.optJSONObject("recruiter");
		return new AttributionResponseImpl(
				UUID.fromString(json.getString("uuid")),
				parseIdString(json.getJSONObject("campaign")),
				json.getString("type"),
				parseIdString(json.getJSONObject("channel")),
				parseIdString(json.getJSONObject("network")),
				optString(json, "subId"),
				optString(json, "subAppId"),
				optString(json, "adSetId"),
				recruiter == null ? null : new AttributionResponseImpl.RecruiterImpl(
						recruiter.getString("advertiserId"), recruiter.getString("clientId")),
				new Formatter().parseDate(json.getString("createdAt")));
	}

	@NonNull
	private static AttributionResponse.IdString parseIdString(@NonNull JSONObject json) throws JSONException {
		return new AttributionResponseImpl.IdStringImpl(json.getInt("id"), json.getString("name"));
	}

	@Nullable
	private static String optString(@NonNull JSONObject json, @NonNull String name) throws JSONException {
		// isNull is true for a missing key as well as for JSON null, so both read as null instead
		// of throwing.
		return json.isNull(name) ? null : json.getString(name);
	}
}
