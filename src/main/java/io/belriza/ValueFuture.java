/*
 * Done from construction and never cancellable. Both get overloads return at once and ignore the
 * timeout, and neither declares checked exceptions because nothing can fail or wait.
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A future that already holds its value.
 */
/*package*/ class ValueFuture<T> implements Future<T> {

	@NonNull
	private final T value;

	/*package*/ ValueFuture(@NonNull T value) {
		this.value = value;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	@NonNull
	public T get() {
		return value;
	}

	@Override
	@NonNull
	public T get(long timeout, @NonNull TimeUnit unit) {
		return value;
	}
}
