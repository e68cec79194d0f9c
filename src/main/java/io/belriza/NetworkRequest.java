/*
 * Sends the SDK's two POST requests, attribution and event tracking, to the current environment's
 * hosts. Both entry points build the same client headers, wrap a JSON body and hand off to
 * executeAsyncPostRequest, which enqueues the call on the shared OkHttp client and returns at
 * once. The outcome arrives later on OkHttp's callback thread: a successful response whose body
 * parses as a JSONObject resolves the promise, while network errors, error statuses and unparsable
 * bodies reject it with a RuntimeException wrapping the cause.
 */
package io.belriza;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkRequest {
    /**
     * Content type for every body, declared as UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @NonNull
    private final Environment environment;
    @NonNull
    private final String apiToken;
    @NonNull
    private final HttpClient httpClient;

    NetworkRequest(@NonNull Environment environment, @NonNull String apiToken, @NonNull HttpClient httpClient) {
        this.environment = environment;
        this.apiToken = apiToken;
        this.httpClient = httpClient;
    }

    /**
     * @param context context
     * @param jsonContent body
     * @param advertiserId advertiser id
     * @param promise promise to complete
     */
    void postAttribution(@NonNull Context context, @NonNull String jsonContent, @NonNull String advertiserId, @NonNull Promise<JSONObject, Exception>promise) {
        // Passing null leaves out the X-USER-ID header for attribution requests.
        Headers requestHeaders = getMarketingHeader(context, apiToken, advertiserId, null);

        // The string is sent as given, so the caller must pass already serialized JSON.
        RequestBody body = RequestBody.create(JSON, jsonContent);

        executeAsyncPostRequest(Environment.Route.ATTRIBUTION, requestHeaders, body, promise);
    }

    /**
     * @param context context
     * @param userEvent user event model
     * @param advertiserId advertiser id
     * @param userId user id
     * @param promise promise to complete
     */
    void postEvent(@NonNull Context context, JSONEncodable userEvent, @NonNull String advertiserId, @NonNull String userId, @NonNull Promise<JSONObject, Exception> promise) throws JSONException {
        // Events also carry the user uuid string as X-USER-ID.
        Headers requestHeaders = getMarketingHeader(context, apiToken, advertiserId, userId);

        // A JSONException from toJSON propagates to the caller before any request is made.
        JSONObject jsonObject = userEvent.toJSON(new Formatter());

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        executeAsyncPostRequest(Environment.Route.TRACK_EVENT, requestHeaders, body, promise);
    }

    @NonNull
    private Headers getMarketingHeader(@NonNull Context context, @NonNull String clientToken, @NonNull String advertiserId, @Nullable String userId) {
        // Debug builds identify as the release package: 'com.app.debug' is sent as 'com.app'.
        String clientId = context.getPackageName().replace(".debug", "");

        Headers.Builder headers = new Headers.Builder();
        headers.add("X-CLIENT-ID", clientId);
        // clientToken is the token with its environment prefix already removed.
        headers.add("X-CLIENT-TOKEN", clientToken);
        headers.add("X-ADVERTISER-ID", advertiserId);
        if (userId != null) {
            headers.add("X-USER-ID", userId);
        }
        return headers.build();
    }

    /**
     * @param route target route
     * @param headers headers to set
     * @param body body to send
     * @param callback callback for completion
     */
    private void executeAsyncPostRequest(
            @NonNull Environment.Route route,
            @NonNull Headers headers,
            @Nullable RequestBody body,
            @NonNull Promise<JSONObject, Exception> callback
    ) {
        // The route picks the path and which of the environment's hosts to use, e.g. ATTRIBUTION
        // uses the first host.
        HttpUrl httpUrl = HttpUrl.parse(environment.getUrl(route));
        if (httpUrl != null) {
            Request.Builder requestBuilder = new Request.Builder()
                    .url(httpUrl)
                    .headers(headers);

            // With no body the builder keeps OkHttp's default method, GET.
            if (body != null) {
                requestBuilder.post(body);
            }

            Request request = requestBuilder.build();

            // enqueue returns immediately; the callbacks below run later on an OkHttp thread and
            // are where this method completes the promise.
            httpClient.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // Connection failures and timeouts reject with the IOException as cause.
                    callback.reject(new RuntimeException("HTTP request failed", e));
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try {
                        ResponseBody responseBody = response.body();
                        if (response.isSuccessful()) {
                            if (responseBody != null) {
                                JSONObject jsonObject = null;
                                try {
                                    // string() reads the whole body and closes it.
                                    jsonObject = new JSONObject(responseBody.string());
                                } catch (JSONException e) {
                                    callback.reject(new RuntimeException("Failed to parse json", e));
                                }
                                if (jsonObject != null) {
                                    callback.resolve(jsonObject);
                                }
                            }
                        } else {
                            if (responseBody != null) {
                                // Error bodies are closed unread to release the connection; only
                                // the status is reported, e.g. 'Error status 401 was returned'.
                                responseBody.close();
                                callback.reject(new RuntimeException("Error status " + response.code() + " was returned"));
                            } else {
                                callback.reject(new RuntimeException("No response was returned"));
                            }
                        }
                    } catch (Exception e) {
                        // Catches errors while reading the body and wraps them the same way.
                        callback.reject(new RuntimeException("Failed to handle response", e));
                    }
                }
            });
        }
    }
}
