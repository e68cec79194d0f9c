/*
 * A stateless reader, shared through one static instance, that queries the system on every call.
 * Nothing is cached, so each call sees the current network, locale and country. Getters that need
 * system services take a Context, while the OS getters read the Build constants directly. Failures
 * fall back instead of throwing: a missing package gives 0, and a missing telephony service falls
 * through to the locale.
 */
package io.belriza;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Reads the app's and the device's details that events carry.
 */
/*package*/ class DeviceInfo {

	@NonNull
	private static final DeviceInfo INSTANCE = new DeviceInfo();

	@NonNull
	/*package*/ static DeviceInfo getInstance() {
		return INSTANCE;
	}

	/**
	 * The app's long version code: versionCodeMajor in the high 32 bits and versionCode in the low
	 * 32, the layout that VersionImpl reads. 0 when the package can't be read.
	 */
	@SuppressWarnings("deprecation")
	/*package*/ long getAppVersion(@NonNull Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// From API 28 the long code includes versionCodeMajor. Earlier releases have only the
			// 32-bit versionCode, which is widened with the high half at 0, so versionCode 42
			// gives 42.
			return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	@Nullable
	/*package*/ String getAndroidId(@NonNull Context context) {
		// Can be null; DTOUserEventUser takes a nullable androidId for that case.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The network's country, else the SIM's, else the locale's.
	 */
	@NonNull
	/*package*/ String getCountryIso(@NonNull Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			// Each getter is called twice, once to test and once to return, and an empty string
			// counts as missing, so the next source is tried.
			if (!TextUtils.isEmpty(telephony.getNetworkCountryIso())) {
				return telephony.getNetworkCountryIso();
			}
			if (!TextUtils.isEmpty(telephony.getSimCountryIso())) {
				return telephony.getSimCountryIso();
			}
		}
		// The locale's country can itself be empty, as for a language-only locale such as "en", so
		// this method can return an empty string.
		return getLocale(context).getCountry();
	}

	@NonNull
	/*package*/ String getDeviceLocale(@NonNull Context context) {
		return getLocale(context).toString();
	}

	@SuppressWarnings("deprecation")
	@NonNull
	private Locale getLocale(@NonNull Context context) {
		return context.getResources().getConfiguration().locale;
	}

	/**
	 * "wifi", "cellular", "ethernet", "other", or "none" without a connection.
	 */
	@SuppressWarnings("deprecation")
	@NonNull
	/*package*/ String getConnectionType(@NonNull Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return "none";
		}
		switch (network.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_MOBILE:
				return "cellular";
			case ConnectivityManager.TYPE_ETHERNET:
				return "ethernet";
			default:
				return "other";
		}
	}

	@NonNull
	/*package*/ String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/*package*/ int getOSLevel() {
		return Build.VERSION.SDK_INT;
	}
}
