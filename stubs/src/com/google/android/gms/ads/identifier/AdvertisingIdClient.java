/*
 * Stand-in for Google Play services' advertising id client, an ad service: only the members that
 * the SDK calls. It gives a random id, made once and kept for the install.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

	public static final class Info {

		@NonNull
		private final String id;

		private Info(@NonNull String id) {
			this.id = id;
		}

		@NonNull
		public String getId() {
			return id;
		}
	}

	@NonNull
	public static synchronized Info getAdvertisingIdInfo(@NonNull Context context) throws IOException {
		SharedPreferences preferences = context.getSharedPreferences("advertising-id-stand-in", Context.MODE_PRIVATE);
		String id = preferences.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("id", id).apply();
		}
		return new Info(id);
	}
}
