package io.belriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SessionTest extends SdkTestCase {

	private JSONObject sessionEvent() throws Exception {
		assertEquals("/v0/attribute", take().getPath());
		RecordedRequest track = take();
		assertEquals("/v0/track", track.getPath());
		return body(track).getJSONObject("event");
	}

	@Test
	public void pauseAfterGraceTimePublishesOneSession() throws Exception {
		build();
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		idleFor(12000);
		activity.pause();
		idleFor(SessionManager.GRACE_MILLIS);

		JSONObject event = sessionEvent();
		assertEquals("session", event.getString("name"));
		assertEquals("seconds", event.getString("unit"));
		assertEquals(12, event.getDouble("value"), 0.5);
		assertNull(server.takeRequest(300, java.util.concurrent.TimeUnit.MILLISECONDS));
	}

	@Test
	public void nextActivityWithinGraceTimeKeepsTheSession() throws Exception {
		build();
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		idleFor(3000);
		first.pause();
		idleFor(1000);
		ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
		idleFor(SessionManager.GRACE_MILLIS + 3000);
		assertEquals(0, server.getRequestCount());

		second.pause();
		idleFor(SessionManager.GRACE_MILLIS);
		assertEquals(12, sessionEvent().getDouble("value"), 0.5);
	}

	@Test
	public void currentActivityOpensTheSessionAtBuild() throws Exception {
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		build(new BelriZaSdkBuilder(app, "sandbox-token").setCurrentActivity(activity.get()));
		idleFor(2000);
		activity.pause();
		idleFor(SessionManager.GRACE_MILLIS);
		assertEquals(2, sessionEvent().getDouble("value"), 0.5);
	}

	@Test
	public void noSessionWithoutTrackingOrApplication() throws Exception {
		for (SdkBuilder builder : new SdkBuilder[] {
				new BelriZaSdkBuilder(app, "sandbox-token").setEnableActivityTracking(false),
				new BelriZaSdkBuilder(noApplication(), "sandbox-token")}) {
			build(builder);
			Robolectric.buildActivity(Activity.class).setup().pause();
			idleFor(SessionManager.GRACE_MILLIS);
			sdk.onDestroy();
		}
		assertNull(server.takeRequest(500, java.util.concurrent.TimeUnit.MILLISECONDS));
	}
}
