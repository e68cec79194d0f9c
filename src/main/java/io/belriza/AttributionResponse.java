/*
 * Read-only view of the attribution result that AttributionTask parses from the server's JSON. The
 * required parts are non-null; the sub ids, the ad set id and the recruiter may be absent.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.UUID;

/**
 * The attribution server's answer for this install.
 */
public interface AttributionResponse {

	/**
	 * A campaign, channel or network: an id and a name.
	 */
	interface IdString {

		int getId();

		@NonNull
		String getName();
	}

	/**
	 * The user whose affiliate link led to this install.
	 */
	interface Recruiter {

		@NonNull
		String getAdvertiserId();

		@NonNull
		String getClientId();
	}

	@NonNull
	UUID getUuid();

	@NonNull
	IdString getCampaign();

	@NonNull
	String getType();

	@NonNull
	IdString getChannel();

	@NonNull
	IdString getNetwork();

	@Nullable
	String getSubId();

	@Nullable
	String getSubAppId();

	@Nullable
	String getAdSetId();

	@Nullable
	Recruiter getRecruiter();

	/**
	 * Parsed from an ISO-8601 UTC string by Formatter.parseDate.
	 */
	@NonNull
	Date getCreatedAt();
}
