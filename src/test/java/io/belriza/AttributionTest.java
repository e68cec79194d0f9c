package io.belriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutionException;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class AttributionTest extends SdkTestCase {

	@Test
	public void attributeUserResolvesWithTheServersAnswer() throws Exception {
		System.setProperty("installreferrer.referrer", "utm_source=ads&utm_campaign=summer");
		try {
			Context debugApp = new ContextWrapper(app) {
				@Override
				public Context getApplicationContext() {
					return this;
				}

				@Override
				public String getPackageName() {
					return "com.example.app.debug";
				}
			};
			AttributionResponse response = get(build(new BelriZaSdkBuilder(debugApp, "sandbox-token")).attributeUser());
			assertEquals(UUID, response.getUuid().toString());
			assertEquals("summer", response.getCampaign().getName());
			assertEquals(7, response.getCampaign().getId());
			assertEquals("cpc", response.getChannel().getName());
			assertEquals(5, response.getNetwork().getId());
			assertEquals("paid", response.getType());
			assertEquals("s1", response.getSubId());
			assertNull(response.getSubAppId());
			assertEquals("a9", response.getAdSetId());
			assertEquals("com.other", response.getRecruiter().getClientId());
			assertEquals(1796119200000L, response.getCreatedAt().getTime());

			RecordedRequest request = take();
			assertEquals("/v0/attribute", request.getPath());
			assertEquals("com.example.app", request.getHeader("X-CLIENT-ID"));
			assertEquals("token", request.getHeader("X-CLIENT-TOKEN"));
			assertNotNull(request.getHeader("X-ADVERTISER-ID"));
			assertNull(request.getHeader("X-USER-ID"));
			assertEquals("utm_source=ads&utm_campaign=summer", body(request).getString("referrer"));
		} finally {
			System.clearProperty("installreferrer.referrer");
		}
	}

	@Test
	public void cachedAttributionIsReadWithoutARequest() throws Exception {
		BelriZaSdk sdk = build();
		assertNull(sdk.getCachedAttribution());
		get(sdk.attributeUser());

		AttributionResponse cached = sdk.getCachedAttribution();
		assertEquals(UUID, cached.getUuid().toString());
		assertEquals("adv-r", cached.getRecruiter().getAdvertiserId());
		assertEquals("a9", cached.getAdSetId());
		assertNull(cached.getSubAppId());
		assertEquals(1, server.getRequestCount());
	}

	@Test
	public void storedAnswerIsReusedOnlyFifteenMinutesAfterTheFirstAttribution() throws Exception {
		get(build().attributeUser());
		sdk.onDestroy();
		SharedPreferences store = app.getSharedPreferences("belriza-attribution", Context.MODE_PRIVATE);
		long last = store.getLong("last_attribution_at", 0);
		store.edit().putLong("first_attribution_at", last - 15 * 60 * 1000 + 1).commit();
		get(build().attributeUser());
		assertEquals(2, server.getRequestCount());
		sdk.onDestroy();

		store.edit().putLong("first_attribution_at", last - 15 * 60 * 1000).putLong("last_attribution_at", last).commit();
		assertEquals(UUID, get(build().attributeUser()).getUuid().toString());
		assertEquals(2, server.getRequestCount());
	}

	@Test
	public void serverErrorFailsAfterRetriesAndStoresNothing() throws Exception {
		status = 500;
		BelriZaSdk sdk = build();
		try {
			get(sdk.attributeUser());
			fail();
		} catch (ExecutionException e) {
			assertTrue(e.getCause().getMessage().contains("500"));
		}
		assertEquals(4, server.getRequestCount());
		assertNull(sdk.getCachedAttribution());
	}

	@Test
	public void unparsableAnswerRejects() throws Exception {
		attribution = "{\"uuid\":\"" + UUID + "\"}";
		BelriZaSdk sdk = build();
		try {
			get(sdk.attributeUser());
			fail();
		} catch (ExecutionException e) {
			assertEquals("Failed to parse attribution response", e.getCause().getMessage());
		}
		assertEquals(4, server.getRequestCount());
		assertNull(sdk.getCachedAttribution());
	}
}
