/*
 * Results flow only through the promise; execute itself returns nothing.
 */
package io.belriza;

import androidx.annotation.NonNull;

/**
 * Work that settles the given promise, possibly later and on another thread.
 */
/*package*/ interface Task<T, E> {

	void execute(@NonNull Promise<T, E> promise);
}
