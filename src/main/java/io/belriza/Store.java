/*
 * Persists the latest attribution response in a private SharedPreferences file and rebuilds it
 * later. setAttributionFinished overwrites the whole record but keeps the first attribution time
 * and any recorded install app version; getStoredResponse reads it back, or returns null if no
 * UUID is stored or the data version differs. needsReAttribution compares the first and last
 * attribution times to decide whether to ask again, and getAppVersionAtInstall records the app
 * version on its first call. All methods are static and share the one file by name.
 */
package io.belriza;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.UUID;

class Store {

    private static final String NAME = "belriza-attribution";
    /**
     * Written with every record; getStoredResponse treats a record with any other version as
     * absent, so raising this number makes older records read as missing.
     */
    private static final int VERSION = 4;

    private static final String KEY_DATA_VERSION = "version";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_CAMPAIGN_ID = "campaign_id";
    private static final String KEY_CAMPAIGN = "campaign";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_NETWORK_ID = "network_id";
    private static final String KEY_NETWORK = "network";
    private static final String KEY_SUB_ID = "sub_id";
    private static final String KEY_SUB_APP_ID = "sub_app_id";
    private static final String KEY_AD_SET_ID = "ad_set_id";
    private static final String KEY_RECRUITER_ADVERTISER_ID = "recruiter_advertiser_id";
    private static final String KEY_RECRUITER_CLIENT_ID = "recruiter_client_id";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_IS_CREATE_FINISHED = "is_create_finished";
    private static final String KEY_FIRST_ATTRIBUTION_AT = "first_attribution_at";
    private static final String KEY_LAST_ATTRIBUTION_AT = "last_attribution_at";
    private static final String KEY_INSTALL_APP_VERSION = "install_app_version";

    /**
     * Replaces the stored record with the given response and stamps the last attribution time with
     * now, while the first attribution time, once set, is carried over.
     */
    static void setAttributionFinished(@NonNull Context context, @NonNull AttributionResponse response) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        // Read before clear() so the first attribution time survives; when it is absent it falls
        // back to now, making first and last equal.
        long firstAttributionAt = preferences.getLong(KEY_FIRST_ATTRIBUTION_AT, currentTimeMillis);
        // The install app version is read before clear() too and written back below, so an app
        // updated since its install keeps reporting the version it was installed with.
        long installAppVersion = preferences.getLong(KEY_INSTALL_APP_VERSION, -1);

        // clear() removes every key first, so optional values from an earlier response don't
        // linger.
        SharedPreferences.Editor editor = preferences.edit().clear()
                .putInt(KEY_DATA_VERSION, VERSION)
                .putBoolean(KEY_IS_CREATE_FINISHED, true)
                .putString(KEY_UUID, response.getUuid().toString())
                .putInt(KEY_CAMPAIGN_ID, response.getCampaign().getId())
                .putString(KEY_CAMPAIGN, response.getCampaign().getName())
                .putString(KEY_TYPE, response.getType())
                .putInt(KEY_CHANNEL_ID, response.getChannel().getId())
                .putString(KEY_CHANNEL, response.getChannel().getName())
                .putInt(KEY_NETWORK_ID, response.getNetwork().getId())
                .putString(KEY_NETWORK, response.getNetwork().getName())
                .putLong(KEY_CREATED_AT, response.getCreatedAt().getTime())
                .putLong(KEY_FIRST_ATTRIBUTION_AT, firstAttributionAt)
                .putLong(KEY_LAST_ATTRIBUTION_AT, currentTimeMillis);
        // -1 means getAppVersionAtInstall has not recorded a version yet, so nothing is written
        // back.
        if (installAppVersion != -1) {
            editor.putLong(KEY_INSTALL_APP_VERSION, installAppVersion);
        }

        // Optional fields are written only when present; getStoredResponse reads a missing key as
        // an empty string and maps it back to null.
        if (response.getSubId() != null) {
            editor.putString(KEY_SUB_ID, response.getSubId());
        }
        if (response.getSubAppId() != null) {
            editor.putString(KEY_SUB_APP_ID, response.getSubAppId());
        }
        if (response.getAdSetId() != null) {
            editor.putString(KEY_AD_SET_ID, response.getAdSetId());
        }
        if (response.getRecruiter() != null) {
            editor.putString(KEY_RECRUITER_ADVERTISER_ID, response.getRecruiter().getAdvertiserId())
                    .putString(KEY_RECRUITER_CLIENT_ID, response.getRecruiter().getClientId());
        }
        // apply() commits in the background, while later reads through SharedPreferences in this
        // process already see the new values.
        editor.apply();
    }

    /**
     * Returns true when nothing has been attributed yet, and otherwise as long as the last
     * attribution lies less than 15 minutes after the first.
     */
    static boolean needsReAttribution(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        long firstAttributionAt = preferences.getLong(KEY_FIRST_ATTRIBUTION_AT, -1);
        if (firstAttributionAt == -1) {
            return true;
        }

        long lastAttributionAt = preferences.getLong(KEY_LAST_ATTRIBUTION_AT, firstAttributionAt);
        long diff = lastAttributionAt - firstAttributionAt;
        // 15 * 60 * 1000 is 900000 ms; e.g. first at 0 and last at 600000 gives true, while last
        // at 900000 gives false.
        return diff < 15 * 60 * 1000;
    }

    /**
     * Rebuilds the response from the stored keys, or returns null when no UUID is stored or the
     * record carries a different VERSION.
     */
    @Nullable
    static AttributionResponse getStoredResponse(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        String uuid = preferences.getString(KEY_UUID, "");
        int dataVersion = preferences.getInt(KEY_DATA_VERSION, 0);

        if (uuid.isEmpty() || dataVersion != VERSION) {
            return null;
        }

        int campaignId = preferences.getInt(KEY_CAMPAIGN_ID, 0);
        String campaign = preferences.getString(KEY_CAMPAIGN, "");
        String type = preferences.getString(KEY_TYPE, "");
        int channelId = preferences.getInt(KEY_CHANNEL_ID, 0);
        String channel = preferences.getString(KEY_CHANNEL, "");
        int networkId = preferences.getInt(KEY_NETWORK_ID, 0);
        String network = preferences.getString(KEY_NETWORK, "");
        String subId = preferences.getString(KEY_SUB_ID, "");
        String subAppId = preferences.getString(KEY_SUB_APP_ID, "");
        String adSetId = preferences.getString(KEY_AD_SET_ID, "");
        // The recruiter is rebuilt only when an advertiser ID is stored; the client ID is passed
        // as read, so it may be empty.
        String recruiterAdvertiserId = preferences.getString(KEY_RECRUITER_ADVERTISER_ID, "");
        String recruiterClientId = preferences.getString(KEY_RECRUITER_CLIENT_ID, "");
        // Falls back to the current time if the created-at key is missing.
        long createdAt = preferences.getLong(KEY_CREATED_AT, new Date().getTime());

        return new AttributionResponseImpl(
                UUID.fromString(uuid),
                new AttributionResponseImpl.IdStringImpl(campaignId, campaign),
                type,
                new AttributionResponseImpl.IdStringImpl(channelId, channel),
                new AttributionResponseImpl.IdStringImpl(networkId, network),
                subId.isEmpty() ? null : subId,
                subAppId.isEmpty() ? null : subAppId,
                adSetId.isEmpty() ? null : adSetId,
                recruiterAdvertiserId.isEmpty() ? null : new AttributionResponseImpl.RecruiterImpl(recruiterAdvertiserId, recruiterClientId),
                new Date(createdAt)
        );
    }

    /**
     * Returns the version recorded on the first call, which stores its currentAppVersion; e.g.
     * called first with 5 and later with 7, both calls return 5.
     */
    static long getAppVersionAtInstall(@NonNull Context context, long currentAppVersion) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        long installAppVersion = preferences.getLong(KEY_INSTALL_APP_VERSION, -1);
        if (installAppVersion != -1) {
            return installAppVersion;
        }
        preferences.edit()
                .putLong(KEY_INSTALL_APP_VERSION, currentAppVersion)
                .apply();
        return currentAppVersion;
    }
}
