/*
 * Implements the SDK: the constructor splits the API token into an environment and a bare token,
 * registers an optional bundle-update receiver and activity callbacks, then hands itself to
 * InstanceManager. All work runs as Tasks on one thread pool, wrapped in TaskFuture objects that
 * callers block on or pass to toPromise. The install referrer, advertiser id and attribution
 * lookups are each started at most once per instance and kept in fields, so later calls reuse the
 * same futures. Event publishing and affiliate links both wait on the attribution future, so they
 * depend on its outcome. onDestroy undoes the constructor's registrations and shuts down the pool
 * and the HTTP client.
 */
package io.belriza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*package*/ class BelriZaSdkImpl extends BelriZaSdkBase {

	/**
	 * Registered with the Application in the constructor and removed in onDestroy, which needs
	 * this same instance to unregister it.
	 */
	@NonNull
	private final Application.ActivityLifecycleCallbacks activityLifecycleListener;

    @NonNull
	private final SessionManager sessionManager;

	@NonNull
	private final UrlShortener urlShortener;

	@NonNull
	private final Environment environment;

	@NonNull
	private final String apiToken;

	@NonNull
	private final Context context;

    @NonNull
    private final Version appVersionAtInstall;

	@NonNull
	private final BundleVersionListener bundleVersionListener;

	@NonNull
	private final ExecutorService executor;

	/**
	 * Install referrer lookup, created by the first attributeUser call that reaches the network
	 * path and shared by any later attribution task.
	 */
	@Nullable
	private Future<ReferrerDetails> referrerDetails;

	/**
	 * Advertiser id lookup, created once by getAdvertiserId and shared by attribution and every
	 * published event.
	 */
	@Nullable
	private Future<String> advertiserId;

	/**
	 * Once set, every later attributeUser call returns this same future, whatever its outcome.
	 */
	@Nullable
	private Future<AttributionResponse> attributionResponse;

	@NonNull
	private final HttpClient httpClient;

    /**
     * Null when activity tracking is off or the context is not an Application; then no lifecycle
     * callbacks are registered or removed.
     */
    @Nullable
	private final Application app;

	/*package*/ BelriZaSdkImpl(@NonNull BelriZaSdkBuilder builder, @Nullable Application application, @Nullable Activity activity) {
		super(builder.logger);
		this.referrerDetails = null;
		this.advertiserId = null;
		this.attributionResponse = null;
		this.activityLifecycleListener = new ActivityLifecycleListener(this);
		this.sessionManager = new SessionManager(this);
		this.urlShortener = builder.urlShortener;
		// The prefix selects the environment and is stripped: 'sandbox-abc' gives SANDBOX with
		// token 'abc' (8 characters removed), 'prod-abc' gives PRODUCTION with 'abc' (5 removed).
		if (builder.apiToken.startsWith("sandbox-")) {
			this.environment = Environment.SANDBOX;
			this.apiToken = builder.apiToken.substring(8);
		} else if (builder.apiToken.startsWith("prod-")) {
			this.environment = Environment.PRODUCTION;
			this.apiToken = builder.apiToken.substring(5);
		} else {
			// Any other prefix makes build() throw, before the instance is registered anywhere.
			throw new IllegalArgumentException("Failed to parse API token - it should start with 'prod-' or 'sandbox-', " +
					"instead got '" + builder.apiToken + "'");
		}
		this.context = builder.context;
		long appVersion = DeviceInfo.getInstance().getAppVersion(this.context);
        // The install-time version comes from Store given the current app version, and stays fixed
        // for this instance.
        this.appVersionAtInstall = new VersionImpl(Store.getAppVersionAtInstall(context, appVersion));
		this.bundleVersionListener = new BundleVersionListener(context);
		this.executor = buildExecutor();
		this.httpClient = new HttpClient(environment);
        this.app = application;
		if (builder.enableBroadcastReceiver) {
			try {
				IntentFilter filter = new IntentFilter("info.applike.applikebundleloader.BUNDLE_UPDATED");
				filter.addCategory("info.applike.applikebundleloader.STATUS");
				this.context.registerReceiver(bundleVersionListener, filter);
				// Marks the receiver as registered so onDestroy only unregisters one that was
				// actually registered.
				this.bundleVersionListener.setRegistered(true);
			} catch (ReceiverCallNotAllowedException e) {
				this.logger.info("Failed to register bundle version listener, we are not allowed to do so");
			} catch (Exception e) {
				this.logger.error("Failed to register bundle version listener", e);
			}
		}
		if (application != null) {
			try {
				application.registerActivityLifecycleCallbacks(activityLifecycleListener);
                // An activity already on screen gets a replayed resume, so the session manager
                // knows about it without waiting for the next lifecycle callback.
                if (activity != null) {
                    onResume(activity);
                }
			} catch (Exception e) {
				this.logger.error("Failed to register activity lifecycle listener", e);
			}
		}
		// Done last, after every registration step has either succeeded or been logged.
		InstanceManager.setInstance(this);
	}

	private static ExecutorService buildExecutor() {
		// Core and maximum are both 30, so the pool never exceeds 30 threads; extra tasks wait in
		// the queue instead of being rejected.
		int maxPoolSize = 30;
		// queue size is unbounded

		ThreadPoolExecutor threadPool = new ThreadPoolExecutor(maxPoolSize, maxPoolSize,
				60, TimeUnit.SECONDS,
				new LinkedBlockingDeque<Runnable>());
		// in case of network loss, all threads might block
		// lets time them out, so we don't have 30 threads waiting
		// for infinity
		threadPool.allowCoreThreadTimeOut(true);

		return threadPool;
	}

    /*package*/ void onResume(@NonNull Activity activity) {
        sessionManager.onResume(activity);
    }

    /*package*/ void onPause(@NonNull Activity activity) {
        sessionManager.onPause(activity);
    }

	@Override
	public void onDestroy() {
		// Cleared first so no new caller picks up an instance that is being torn down.
		InstanceManager.clearInstance(this);
		sessionManager.shutdown();
        if (app != null) {
            try {
                app.unregisterActivityLifecycleCallbacks(activityLifecycleListener);
            } catch (Exception e) {
                logger.error("Failed to unregister activity lifecycle listener", e);
            }
        }
		try {
			if (bundleVersionListener.isRegistered()) {
				context.unregisterReceiver(bundleVersionListener);
				bundleVersionListener.setRegistered(false);
			}
		} catch (Exception e) {
			logger.error("Failed to unregister bundle version listener", e);
		}
		// shutdown lets queued tasks finish but refuses new ones, so a later attributeUser or
		// publishEvent call has its work rejected by the executor.
		executor.shutdown();
		httpClient.shutdown();
	}

	@Override
	@NonNull
	public synchronized Future<AttributionResponse> attributeUser() {
		// When Store reports no re-attribution is needed, the in-memory future or the stored
		// response is returned with no network work; a stored response is wrapped in a
		// ValueFuture.
		if (!Store.needsReAttribution(context)) {
			if (attributionResponse != null) {
				return attributionResponse;
			} else {
				try {
					AttributionResponse response = Store.getStoredResponse(context);
					if (response != null) {
						attributionResponse = new ValueFuture<>(response);
						return attributionResponse;
					}
				} catch (Exception e) {
					// A stored response that cannot be parsed is logged and falls through to a
					// fresh attribution.
					logger.error("Failed to parse stored response data", e);
				}
			}
		}

		// The referrer read runs at most once; its future is handed unresolved to the attribution
		// task.
		if (referrerDetails == null) {
			referrerDetails = executeAsFuture(new InstallReferrerReader(context));
		}
		// Also reached when re-attribution is needed but a future already exists; that future is
		// returned, so attribution runs at most once per instance.
		if (attributionResponse == null) {
			AttributionTask attributionTask =
					new AttributionTask(context, getAdvertiserId(), referrerDetails, environment, apiToken, httpClient, logger);
			// The advertiser id and referrer futures are passed unresolved, so the task itself
			// waits on them; RetryingTask is given a count of 3.
			attributionResponse = executeAsFuture(new RetryingTask<>(attributionTask, 3));
		}
		return attributionResponse;
	}

	@Override
	@Nullable
	public AttributionResponse getCachedAttribution() {
		// Reads only persisted storage, not the in-memory future, so it returns null while Store
		// holds no parsable response.
		try {
			return Store.getStoredResponse(context);
		} catch (Exception e) {
			logger.error("Failed to parse stored response data", e);
		}
		return null;
	}

	@Override
	@NonNull
	public Future<?> publishEvent(@NonNull PublishableUserEvent event) {
		logger.debug("Publishing event " + event);
		// attributeUser is called first so the task can wait on the attribution future for the
		// user uuid; publishing therefore starts attribution if none has begun.
		PublishEventTask publishEventTask = new PublishEventTask(context, event, getAdvertiserId(), attributeUser(),
				bundleVersionListener, environment, httpClient, apiToken);
		// RetryingTask gets a count of 5; the returned future completes with the submitted event.
		return executeAsFuture(new RetryingTask<PublishableUserEvent, Exception>(publishEventTask, 5));
	}

    @Override
    @NonNull
    public Version getAppVersionAtInstall() {
        return appVersionAtInstall;
    }

    @Override
    @NonNull
    public Future<String> getAffiliateLink(@Nullable String channel) {
        // The lambda is the Task: it runs on the pool and blocks there on attribution and
        // shortening, never on the caller's thread.
        return executeAsFuture(promise -> {
            try {
                // Every '.debug' in the package name is removed, as in the client id that
                // NetworkRequest sends: 'com.app.debug' becomes 'com.app'.
                String appId = context.getPackageName().replace(".debug", "");

                // Get the deeplink with the affiliate uuid included (waits for the attribution).
                String affiliateUuidLink = environment.getAffiliateDomain() + "/android/" + appId + "/" + attributeUser().get().getUuid().toString();
                // A null channel leaves the link without a query; a channel is URL-encoded, so 'a
                // b' becomes 'a+b'.
                if (channel != null) {
                    try {
                        affiliateUuidLink += "?channel=" + URLEncoder.encode(channel, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // On failure the link is kept without the channel.
                        logger.error("Failed to encode channel with utf-8", e);
                    }
                }

                // Shorten the link, falling back to the long link on failure or empty result.
                try {
                    // Waits at most 5 seconds; a timeout is caught below and the long link is
                    // used.
                    String shortenedLink =
                            urlShortener.shorten(affiliateUuidLink).get(5, TimeUnit.SECONDS);
                    if (!TextUtils.isEmpty(shortenedLink)) {
                        promise.resolve(shortenedLink);
                        return;
                    }
                } catch (Exception e) {
                    logger.error("Failed to shorten url", e);
                }

                promise.resolve(affiliateUuidLink);
            } catch (Exception e) {
                // Any failure before shortening, including a failed attribution, rejects the
                // returned future.
                promise.reject(e);
            }
        });
    }

	@Override
	public <V> void toPromise(@NonNull final Future<V> future, @NonNull final Promise<V, Exception> targetPromise) {
		// The blocking get runs on a pool thread; the result is delivered through a PromiseImpl
		// that wraps the caller's promise.
		executor.execute(() -> {
			Promise<V, Exception> mainThreadPromise =
					new PromiseImpl<>(targetPromise);
			try {
				mainThreadPromise.resolve(future.get());
			} catch (ExecutionException e) {
				// ExecutionException is unwrapped so the caller sees the task's own exception; a
				// cause that is not an Exception, such as an Error, is passed on still wrapped.
				Throwable t = e.getCause();
				if (t instanceof  Exception) {
					mainThreadPromise.reject((Exception) t);
				} else {
					mainThreadPromise.reject(e);
				}
			} catch (Exception e) {
				// Also covers an interrupted get.
				mainThreadPromise.reject(e);
			}
		});
	}

	@NonNull
	private <T> Future<T> executeAsFuture(@NonNull Task<T, Exception> task) {
		// TaskFuture is both the Runnable the pool runs and the Future returned, so callers
		// observe the very object being executed.
		TaskFuture<T> theFuture = new TaskFuture<>(task);
		executor.execute(theFuture);
		return theFuture;
	}

	@NonNull
	private synchronized Future<String> getAdvertiserId() {
		if (advertiserId == null) {
			advertiserId = executeAsFuture(new AdvertiserIdReaderTask(context, logger));
		}
		return advertiserId;
	}

}
