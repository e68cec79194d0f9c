/*
 * Describes the two backends: each constant holds a certificate pin, a base for affiliate links
 * and a list of API hosts, and getUrl joins a route's path to the host that route indexes.
 */
package io.belriza;

import androidx.annotation.NonNull;

/*package*/ enum Environment {
    PRODUCTION("sha256/0mu2BNq5tVqjwp/vrEM0Z3O6hv1af+MDUb+d8nUYSeo=",
            "https://affiliate.belriza.io",
            "attribution.belriza.io",
            "user-events.belriza.io"),
    SANDBOX("sha256/iMQOU7U/NW8SHCGV5tJfIX6QisbXZh15CycmXR+Ds78=",
            "https://affiliate.marketing-sandbox.info",
            "attribution.marketing-sandbox.info",
            "user-events.marketing-sandbox.info");

    /**
     * Each route picks its host by index into domains: index 0 is the first host given to the
     * constant and 1 the second, so TRACK_EVENT goes to the second host.
     */
    enum Route {
        HEALTH("/health", 0),
        ATTRIBUTION("/v0/attribute", 0),
        TRACK_EVENT("/v0/track", 1);

        @NonNull
        private final String path;
        private final int domainIndex;

        Route(String path, int domainIndex) {
            this.path = path;
            this.domainIndex = domainIndex;
        }
    }

    @NonNull
    private final String pin;
    @NonNull
    private final String affiliateDomain;
    @NonNull
    private final String[] domains;

    Environment(@NonNull String pin, String affiliateDomain, String... domains) {
        this.pin = pin;
        this.affiliateDomain = affiliateDomain;
        this.domains = domains;
    }

    @NonNull
    String[] getDomains() {
        return domains;
    }

    @NonNull
    String getUrl(@NonNull Route route) {
        return "https://" + domains[route.domainIndex] + route.path;
    }

    @NonNull
    String getPin() {
        return pin;
    }

    @NonNull
    String getAffiliateDomain() {
        return affiliateDomain;
    }
}
