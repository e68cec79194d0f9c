/*
 * Tries the patterns in order, with milliseconds first, and creates a new SimpleDateFormat for
 * each attempt because that class is not thread-safe. Strict parsing means an out-of-range field
 * such as month 13 fails instead of rolling over.
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The value formats of the SDK's JSON: dates are ISO-8601 in UTC, with or without milliseconds.
 */
/*package*/ class Formatter {

	@NonNull
	private static final String[] DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"};

	@NonNull
	/*package*/ Date parseDate(@NonNull String value) throws ParseException {
		ParseException failure = null;
		for (String pattern : DATE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			format.setLenient(false);
			try {
				return format.parse(value);
			} catch (ParseException e) {
				failure = e;
			}
		}
		// Only the last pattern's error is thrown. DATE_PATTERNS is non-empty, so failure is never
		// null here.
		throw failure;
	}
}
