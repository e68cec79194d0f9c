/*
 * Wraps a task so that a rejection re-runs it, each new attempt starting from the failed attempt's
 * reject callback. A resolve passes straight through; only the final rejection reaches the
 * caller's promise.
 */
package io.belriza;

import androidx.annotation.NonNull;

class RetryingTask<T, E> implements Task<T, E> {

    @NonNull
    private final Task<T, E> task;
    private final int retries;

    RetryingTask(@NonNull Task<T, E> task, int retries) {
        this.task = task;
        this.retries = retries;
    }

    @Override
    public void execute(@NonNull Promise<T, E> promise) {
        executeWithRetries(promise, retries);
    }

    private void executeWithRetries(@NonNull Promise<T, E> promise, int retries) {
        task.execute(new Promise<T, E>() {
            @Override
            public void resolve(@NonNull T value) {
                promise.resolve(value);
            }

            @Override
            public void reject(@NonNull E reason) {
                // Retries count down per attempt, so retries = 2 allows three executions; zero or
                // negative allows one.
                if (retries <= 0) {
                    promise.reject(reason);
                } else {
                    executeWithRetries(promise, retries - 1);
                }
            }
        });
    }
}
