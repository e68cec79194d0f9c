/*
 * Returns a future that is already complete and holds the same url, so callers waiting on get()
 * never block.
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * The builder's default: no shortening service is set, so the link is given back as it is.
 */
/*package*/ class DefaultUrlShortener implements UrlShortener {

	@Override
	@NonNull
	public Future<String> shorten(@NonNull String url) {
		return new ValueFuture<>(url);
	}
}
