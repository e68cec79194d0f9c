/*
 * The returned future may complete later; DefaultUrlShortener returns one that is already done.
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * Shortens affiliate links; set with SdkBuilder.setUrlShortener. A failed or empty result leaves
 * the long link.
 */
public interface UrlShortener {

	@NonNull
	Future<String> shorten(@NonNull String url);
}
