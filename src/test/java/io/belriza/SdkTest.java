package io.belriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SdkTest extends SdkTestCase {

	@Test
	public void tokenPrefixPicksTheEnvironment() throws Exception {
		get(build(new BelriZaSdkBuilder(app, "prod-p1")).attributeUser());
		assertEquals("p1", take().getHeader("X-CLIENT-TOKEN"));
		sdk.onDestroy();
		get(build(new BelriZaSdkBuilder(app, "sandbox-s1")).getAffiliateLink(null));
		assertEquals("s1", take().getHeader("X-CLIENT-TOKEN"));
		try {
			build(new BelriZaSdkBuilder(app, "test-x"));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Failed to parse API token - it should start with 'prod-' or 'sandbox-', instead got 'test-x'", e.getMessage());
		}
	}

	@Test
	public void appVersionAtInstallSurvivesAttributionAndUpdate() throws Exception {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.setLongVersionCode(1L << 32 | 2);
		get(build().attributeUser());
		sdk.onDestroy();
		info.setLongVersionCode(3L << 32 | 4);
		Version version = build().getAppVersionAtInstall();
		assertEquals(1, version.getMajor());
		assertEquals(2, version.getMinor());
		assertEquals(2, sdk.getSdkVersion().getMajor());
		assertEquals(31, sdk.getSdkVersion().getMinor());
	}

	@Test
	public void toPromiseSettlesOnTheMainThread() throws Exception {
		List<Object> outcomes = new ArrayList<>();
		Promise<String, Exception> promise = new Promise<String, Exception>() {
			@Override
			public void resolve(String value) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				outcomes.add(value);
			}

			@Override
			public void reject(Exception reason) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				outcomes.add(reason);
			}
		};
		IllegalStateException failure = new IllegalStateException("failed");
		build().toPromise(CompletableFuture.completedFuture("done"), promise);
		idleUntil(() -> outcomes.size() == 1);
		sdk.toPromise(CompletableFuture.failedFuture(failure), promise);
		idleUntil(() -> outcomes.size() == 2);
		assertEquals("done", outcomes.get(0));
		assertSame(failure, outcomes.get(1));
	}

	@Test
	public void onDestroyReleasesEverything() throws Exception {
		build().onDestroy();
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		// Lifecycle callbacks left registered would publish a session on the stopped executor.
		Robolectric.buildActivity(Activity.class).setup().pause();
		idleFor(SessionManager.GRACE_MILLIS);
		try {
			sdk.publishEvent(new PublishableUserEventBuilder("late").build());
			fail();
		} catch (RejectedExecutionException expected) {
		}
	}

	@Test
	public void setLoggerReplacesLogcat() {
		List<String> messages = new ArrayList<>();
		Logger logger = new LoggerImpl() {
			@Override
			public void warn(String message) {
				messages.add(message);
			}
		};
		build(new BelriZaSdkBuilder(noApplication(), "sandbox-token").setLogger(logger));
		assertEquals(1, messages.size());
		assertTrue(ShadowLog.getLogsForTag(LoggerImpl.TAG).isEmpty());
	}
}
