package io.belriza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the SDK against a MockWebServer that answers attributions with attribution and events with
 * {}, or every request with status when that is set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	static final String UUID = "5f0c2a5e-8a5b-4b8e-9c1d-0f7a3e2b1c4d";

	static final String ATTRIBUTION = "{\"uuid\":\"" + UUID + "\",\"campaign\":{\"id\":7,\"name\":\"summer\"},"
			+ "\"type\":\"paid\",\"channel\":{\"id\":3,\"name\":\"cpc\"},\"network\":{\"id\":5,\"name\":\"ads\"},"
			+ "\"subId\":\"s1\",\"subAppId\":null,\"adSetId\":\"a9\","
			+ "\"recruiter\":{\"advertiserId\":\"adv-r\",\"clientId\":\"com.other\"},\"createdAt\":\"2026-12-01T10:00:00.000Z\"}";

	final MockWebServer server = new MockWebServer();

	final Application app = RuntimeEnvironment.getApplication();

	volatile int status = 200;

	volatile String attribution = ATTRIBUTION;

	BelriZaSdk sdk;

	@Before
	public void startServer() throws Exception {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				if (status != 200) {
					return new MockResponse().setResponseCode(status).setBody("{}");
				}
				return new MockResponse().setBody(request.getPath().equals("/v0/attribute") ? attribution : "{}");
			}
		});
		server.start();
		System.setProperty("belriza.server", server.url("/").toString());
	}

	@After
	public void stopServer() throws Exception {
		if (sdk != null) {
			sdk.onDestroy();
		}
		server.shutdown();
		System.clearProperty("belriza.server");
	}

	BelriZaSdk build(SdkBuilder builder) {
		sdk = builder.build();
		return sdk;
	}

	BelriZaSdk build() {
		return build(new BelriZaSdkBuilder(app, "sandbox-token"));
	}

	/**
	 * The app's context, handing out itself and not the Application, as an app's plain context may.
	 */
	Context noApplication() {
		return new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				return this;
			}
		};
	}

	static <T> T get(Future<T> future) throws Exception {
		return future.get(20, TimeUnit.SECONDS);
	}

	RecordedRequest take() throws InterruptedException {
		return server.takeRequest(5, TimeUnit.SECONDS);
	}

	static JSONObject body(RecordedRequest request) throws Exception {
		return new JSONObject(request.getBody().readUtf8());
	}

	/**
	 * Runs the main looper's tasks until the condition holds or five seconds pass.
	 */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
