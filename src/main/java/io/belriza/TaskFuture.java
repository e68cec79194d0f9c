/*
 * A latch with a count of one marks completion. settle writes value and reason under the object's
 * lock before releasing the latch, and result reads them under the same lock, so a waiter woken by
 * the latch sees both. run() is meant for an executor thread, while settle may be called from
 * whatever thread the task hands its promise to.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs a task on the executor. The future completes when the task settles its promise, from
 * whatever thread that happens, not when run() returns. The first settlement wins; a rejection
 * surfaces from get() as ExecutionException with the reason as its cause. It cannot be cancelled.
 */
/*package*/ class TaskFuture<T> implements Runnable, Future<T> {

	@NonNull
	private final Task<T, Exception> task;

	@NonNull
	private final CountDownLatch done = new CountDownLatch(1);

	@Nullable
	private T value;

	@Nullable
	private Exception reason;

	/*package*/ TaskFuture(@NonNull Task<T, Exception> task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			task.execute(new Promise<T, Exception>() {
				@Override
				public void resolve(@NonNull T value) {
					settle(value, null);
				}

				@Override
				public void reject(@NonNull Exception reason) {
					settle(null, reason);
				}
			});
		} catch (RuntimeException e) {
			// Only RuntimeException is caught. A task that throws after it has already settled
			// changes nothing, because the first settlement stands.
			settle(null, e);
		}
	}

	private synchronized void settle(@Nullable T value, @Nullable Exception reason) {
		// A second settle is dropped, so a resolve followed by a reject still yields the resolved
		// value.
		if (done.getCount() > 0) {
			this.value = value;
			this.reason = reason;
			done.countDown();
		}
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
		return done.getCount() == 0;
	}

	@Override
	public T get() throws InterruptedException, ExecutionException {
		done.await();
		return result();
	}

	@Override
	public T get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		if (!done.await(timeout, unit)) {
			throw new TimeoutException();
		}
		return result();
	}

	private synchronized T result() throws ExecutionException {
		if (reason != null) {
			throw new ExecutionException(reason);
		}
		return value;
	}
}
