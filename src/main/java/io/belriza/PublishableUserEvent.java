/*
 * Value object for a named event with three text dimensions, a numeric value and an optional unit,
 * all held in final fields. equals and hashCode compare all six fields, toString gives a readable
 * form for logs, and build combines the event with device, user and version data into the DTO tree
 * that NetworkRequest serializes.
 */
package io.belriza;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

public class PublishableUserEvent {

	@NonNull
	private final String name;

	@NonNull
	private final String dimension1;

	@NonNull
	private final String dimension2;

	@NonNull
	private final String dimension3;

	private final double value;

	@Nullable
	private final Unit unit;

	/*package*/ PublishableUserEvent(@NonNull String name, @NonNull String dimension1, @NonNull String dimension2, @NonNull String dimension3, double value, @Nullable Unit unit) {
		this.name = name;
		this.dimension1 = dimension1;
		this.dimension2 = dimension2;
		this.dimension3 = dimension3;
		this.value = value;
		this.unit = unit;
	}

	@Override
	public boolean equals(@Nullable Object o) {
		// instanceof also rejects null; unit is compared by identity, so a null unit and
		// DEFAULT_UNIT are not equal.
		if (!(o instanceof PublishableUserEvent)) {
			return false;
		}
		PublishableUserEvent event = (PublishableUserEvent) o;
		return this.name.equals(event.name) &&
				this.dimension1.equals(event.dimension1) &&
				this.dimension2.equals(event.dimension2) &&
				this.dimension3.equals(event.dimension3) &&
				(this.value == event.value) &&
				(this.unit == event.unit);
	}

	@Override
	public int hashCode() {
		int result = name.hashCode();
		result = 31 * result + dimension1.hashCode();
		result = 31 * result + dimension2.hashCode();
		result = 31 * result + dimension3.hashCode();
		int hashCodeValue;
		// Double.hashCode needs API 24; older devices use the truncated value, e.g. 2.7 and 2.2
		// both give 2, which still agrees with equals.
		if (Build.VERSION.SDK_INT >= 24) {
			hashCodeValue = Double.hashCode(value);
		} else {
			hashCodeValue = (int) value;
		}
		result = 31 * result + hashCodeValue;
		// A null unit hashes like DEFAULT_UNIT, just as toString prints DEFAULT_UNIT for it.
		result = 31 * result + (unit != null ? unit.hashCode() : Unit.DEFAULT_UNIT.hashCode());
		return result;
	}

	@NonNull
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[PublishableUserEvent ").append(name);
		// Empty dimensions are skipped, e.g. name 'open' with only dimension1 'home' and value 1.0
		// gives '[PublishableUserEvent open, dimension1 = home, value = 1.0 ' followed by the unit
		// and ']'.
		if (!TextUtils.isEmpty(dimension1)) {
			stringBuilder.append(", dimension1 = ").append(dimension1);
		}
		if (!TextUtils.isEmpty(dimension2)) {
			stringBuilder.append(", dimension2 = ").append(dimension2);
		}
		if (!TextUtils.isEmpty(dimension3)) {
			stringBuilder.append(", dimension3 = ").append(dimension3);
		}
		stringBuilder.append(", value = ").append(value).append(" ");
		if (unit == null) {
			stringBuilder.append(Unit.DEFAULT_UNIT);
		} else {
			stringBuilder.append(unit.toString());
		}
		stringBuilder.append("]");
		return stringBuilder.toString();
	}

	/*package*/ JSONEncodable build(@NonNull Context context, @NonNull DeviceInfo deviceInfo, @NonNull String advertiserId, @NonNull UUID userId, @NonNull BundleVersionProvider bundleVersionProvider) {
		// This is the app version now, not the one at install, and it sits next to the SDK version
		// from BelriZaSdkBase.
		Version version = new VersionImpl(deviceInfo.getAppVersion(context));
		Version sdkVersion = BelriZaSdkBase.currentSdkVersion();
		return new DTOUserEvent(
				new DTOUserEventVersion(version.getMajor(), version.getMinor()),
				new DTOUserEventVersion(sdkVersion.getMajor(), sdkVersion.getMinor()),
				bundleVersionProvider.getVersion(),
				new DTOUserEventUser(deviceInfo.getAndroidId(context), advertiserId, deviceInfo.getCountryIso(context), deviceInfo.getDeviceLocale(context), userId),
				new DTOUserEventDevice(
						 deviceInfo.getConnectionType(context),
						new DTOUserEventDeviceOS(deviceInfo.getOSVersion(), deviceInfo.getOSLevel())
				),
				new DTOUserEventEvent(name, dimension1, dimension2, dimension3, value, unit)
		);
	}

}
