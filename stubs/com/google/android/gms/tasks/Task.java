// Stand-in for Google Play services tasks (no Play services here): an already finished task.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public T getResult() {
        // Throws IllegalStateException here, where Play services throws RuntimeExecutionException
        // for a failed task.
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }
}
