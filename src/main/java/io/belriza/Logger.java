/*
 * Logging contract used throughout the SDK; the builder defaults to LoggerImpl, and setLogger
 * replaces it.
 */
package io.belriza;

import androidx.annotation.NonNull;

public interface Logger {

	void debug(@NonNull String message);

	void info(@NonNull String message);

	void warn(@NonNull String message);

	void error(@NonNull String message);

	void error(@NonNull String message, @NonNull Exception error);

}
