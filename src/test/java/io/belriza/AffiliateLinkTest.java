package io.belriza;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;

public class AffiliateLinkTest extends SdkTestCase {

	static final String LINK = "https://affiliate.marketing-sandbox.info/android/" + "org.robolectric.default" + "/" + UUID;

	@Test
	public void linkCarriesTheUuidAndTheEncodedChannel() throws Exception {
		BelriZaSdk sdk = build();
		assertEquals(LINK + "?channel=summer+sale", get(sdk.getAffiliateLink("summer sale")));
		assertEquals(LINK, get(sdk.getAffiliateLink(null)));
	}

	@Test
	public void shortenerResultIsUsedUnlessItFailsOrIsEmpty() throws Exception {
		BelriZaSdk sdk = build(new BelriZaSdkBuilder(app, "sandbox-token")
				.setUrlShortener(url -> CompletableFuture.completedFuture("https://sho.rt/" + url.length())));
		assertEquals("https://sho.rt/" + LINK.length(), get(sdk.getAffiliateLink(null)));
		sdk.onDestroy();

		sdk = build(new BelriZaSdkBuilder(app, "sandbox-token")
				.setUrlShortener(url -> CompletableFuture.completedFuture("")));
		assertEquals(LINK, get(sdk.getAffiliateLink(null)));
		sdk.onDestroy();

		sdk = build(new BelriZaSdkBuilder(app, "sandbox-token")
				.setUrlShortener(url -> CompletableFuture.failedFuture(new IllegalStateException("down"))));
		assertEquals(LINK, get(sdk.getAffiliateLink(null)));
	}
}
