/*
 * Every domain of the environment gets the same pin, so a server that presents any other
 * certificate chain fails the connection before a request is sent.
 */
package io.belriza;

import androidx.annotation.NonNull;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The SDK's one OkHttpClient, pinning the environment's certificate for each of its domains.
 * <p>
 * When the system property {@code belriza.server} holds a base URL such as
 * {@code http://127.0.0.1:8080}, every request goes to that scheme, host and port with its path
 * kept; unset, requests go to the environment's hosts.
 */
/*package*/ class HttpClient {

	@NonNull
	private final OkHttpClient client;

	/*package*/ HttpClient(@NonNull Environment environment) {
		CertificatePinner.Builder pinner = new CertificatePinner.Builder();
		for (String domain : environment.getDomains()) {
			pinner.add(domain, environment.getPin());
		}
		OkHttpClient.Builder builder = new OkHttpClient.Builder().certificatePinner(pinner.build());
		// When the property is unset, the default "" does not parse, so HttpUrl.parse returns null
		// and no interceptor is added.
		HttpUrl server = HttpUrl.parse(System.getProperty("belriza.server", ""));
		if (server != null) {
			// Pins are matched against the rewritten host, so a request sent to a local server
			// whose host has no pin is not pinned.
			builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
					.url(chain.request().url().newBuilder()
							.scheme(server.scheme()).host(server.host()).port(server.port()).build())
					.build()));
		}
		this.client = builder.build();
	}

	@NonNull
	/*package*/ OkHttpClient getClient() {
		return client;
	}

	/*package*/ void shutdown() {
		// Stops the dispatcher's threads and drops pooled connections; new asynchronous calls are
		// rejected afterwards.
		client.dispatcher().executorService().shutdown();
		client.connectionPool().evictAll();
	}
}
