/*
 * Immutable holder behind AttributionResponse, with nested holders for the id-name pairs and for
 * the recruiter; AttributionTask.parse builds all three from the server's JSON. Every field is
 * final and set once in the constructor, so a response can pass between threads after construction
 * without locking. No method checks its arguments: the @NonNull and @Nullable markings are the
 * only guard, and a null passed for a required part comes back unchanged from its getter.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.UUID;

/*package*/ class AttributionResponseImpl implements AttributionResponse {

	/*package*/ static class IdStringImpl implements IdString {

		private final int id;

		@NonNull
		private final String name;

		/*package*/ IdStringImpl(int id, @NonNull String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		@NonNull
		public String getName() {
			return name;
		}
	}

	/*package*/ static class RecruiterImpl implements Recruiter {

		@NonNull
		private final String advertiserId;

		@NonNull
		private final String clientId;

		/*package*/ RecruiterImpl(@NonNull String advertiserId, @NonNull String clientId) {
			this.advertiserId = advertiserId;
			this.clientId = clientId;
		}

		@Override
		@NonNull
		public String getAdvertiserId() {
			return advertiserId;
		}

		@Override
		@NonNull
		public String getClientId() {
			return clientId;
		}
	}

	@NonNull
	private final UUID uuid;

	@NonNull
	private final IdString campaign;

	@NonNull
	private final String type;

	@NonNull
	private final IdString channel;

	@NonNull
	private final IdString network;

	/**
	 * Null when the key was missing or held JSON null; an empty string stays empty.
	 */
	@Nullable
	private final String subId;

	@Nullable
	private final String subAppId;

	@Nullable
	private final String adSetId;

	/**
	 * Null when the JSON had no recruiter object; when the object is present, both of its ids are
	 * required.
	 */
	@Nullable
	private final Recruiter recruiter;

	/**
	 * The Date is stored and returned as given, so a caller that changes it also changes this
	 * response.
	 */
	@NonNull
	private final Date createdAt;

	/*package*/ AttributionResponseImpl(@NonNull UUID uuid, @NonNull IdString campaign, @NonNull String type,
			@NonNull IdString channel, @NonNull IdString network, @Nullable String subId, @Nullable String subAppId,
			@Nullable String adSetId, @Nullable Recruiter recruiter, @NonNull Date createdAt) {
		this.uuid = uuid;
		this.campaign = campaign;
		this.type = type;
		this.channel = channel;
		this.network = network;
		this.subId = subId;
		this.subAppId = subAppId;
		this.adSetId = adSetId;
		this.recruiter = recruiter;
		this.createdAt = createdAt;
	}

	@Override
	@NonNull
	public UUID getUuid() {
		return uuid;
	}

	@Override
	@NonNull
	public IdString getCampaign() {
		return campaign;
	}

	@Override
	@NonNull
	public String getType() {
		return type;
	}

	@Override
	@NonNull
	public IdString getChannel() {
		return channel;
	}

	@Override
	@NonNull
	public IdString getNetwork() {
		return network;
	}

	@Override
	@Nullable
	public String getSubId() {
		return subId;
	}

	@Override
	@Nullable
	public String getSubAppId() {
		return subAppId;
	}

	@Override
	@Nullable
	public String getAdSetId() {
		return adSetId;
	}

	@Override
	@Nullable
	public Recruiter getRecruiter() {
		return recruiter;
	}

	@Override
	@NonNull
	public Date getCreatedAt() {
		return createdAt;
	}
}
