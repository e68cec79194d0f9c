/*
 * Implementations decide the thread: PromiseImpl posts to the main thread, while TaskFuture
 * settles wherever it is called.
 */
package io.belriza;

import androidx.annotation.NonNull;

/**
 * Receives the outcome of asynchronous work: either a value or a reason.
 */
public interface Promise<V, E> {

	void resolve(@NonNull V value);

	void reject(@NonNull E reason);
}
