package io.belriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.ExecutionException;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;

public class EventTest extends SdkTestCase {

	@Test
	public void publishEventPostsThePayload() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(5L << 32 | 6);
		PublishableUserEvent event = new PublishableUserEventBuilder("purchase")
				.setDimension1("shop").setDimension3("gold").setValue(4.5, Unit.CURRENCY).build();
		assertEquals(event, get(build().publishEvent(event)));

		RecordedRequest attribution = take();
		RecordedRequest track = take();
		assertEquals("/v0/track", track.getPath());
		assertEquals(UUID, track.getHeader("X-USER-ID"));
		assertEquals(attribution.getHeader("X-ADVERTISER-ID"), track.getHeader("X-ADVERTISER-ID"));
		JSONObject payload = body(track);
		JSONObject sent = payload.getJSONObject("event");
		assertEquals("purchase", sent.getString("name"));
		assertEquals("shop", sent.getString("dimension1"));
		assertEquals("", sent.getString("dimension2"));
		assertEquals("gold", sent.getString("dimension3"));
		assertEquals(4.5, sent.getDouble("value"), 0);
		assertEquals("currency", sent.getString("unit"));
		assertEquals(2, payload.getJSONObject("sdkVersion").getInt("major"));
		assertEquals(31, payload.getJSONObject("sdkVersion").getInt("minor"));
		assertEquals(5, payload.getJSONObject("appVersion").getInt("major"));
		assertEquals(6, payload.getJSONObject("appVersion").getInt("minor"));
		assertEquals(UUID, payload.getJSONObject("user").getString("uuid"));
		assertFalse(payload.has("bundleVersion"));
	}

	@Test
	public void bundleVersionBroadcastReachesTheNextEvent() throws Exception {
		BelriZaSdk sdk = build();
		Intent intent = new Intent("info.applike.applikebundleloader.BUNDLE_UPDATED")
				.addCategory("info.applike.applikebundleloader.STATUS")
				.putExtra(BundleVersionListener.EXTRA_VERSION, "3.1.4");
		app.sendBroadcast(intent);
		idleFor(0);
		get(sdk.publishEvent(new PublishableUserEventBuilder("login").build()));
		take();
		JSONObject payload = body(take());
		assertEquals("3.1.4", payload.getString("bundleVersion"));
		assertEquals("event", payload.getJSONObject("event").getString("unit"));
		assertEquals(1, payload.getJSONObject("event").getDouble("value"), 0);
	}

	@Test
	public void disabledBroadcastReceiverIsNotRegistered() {
		build(new BelriZaSdkBuilder(app, "sandbox-token").setEnableBroadcastReceiver(false));
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("info.applike.applikebundleloader.BUNDLE_UPDATED")
				.addCategory("info.applike.applikebundleloader.STATUS")).isEmpty());
	}

	@Test
	public void failingTrackFailsTheEventAfterRetries() throws Exception {
		BelriZaSdk sdk = build();
		get(sdk.attributeUser());
		status = 503;
		try {
			get(sdk.publishEvent(new PublishableUserEventBuilder("login").build()));
			fail();
		} catch (ExecutionException e) {
			assertEquals("Publish post request failed", e.getCause().getMessage());
		}
		assertEquals(1 + 6, server.getRequestCount());
	}
}
