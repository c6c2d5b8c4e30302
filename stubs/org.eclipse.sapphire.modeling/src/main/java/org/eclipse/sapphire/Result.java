/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

/** The outcome of an operation: its value, or the failure that kept it from one. */
public final class Result<T> {
    private final T value;
    private final RuntimeException failure;

    private Result(T value, RuntimeException failure) {
        this.value = value;
        this.failure = failure;
    }

    public static <T> Result<T> success(T value) { return new Result<T>(value, null); }

    public static <T> Result<T> failure(RuntimeException failure) { return new Result<T>(null, failure); }

    public T optional() { return value; }

    /** The value; the failure is thrown when there is none. */
    public T required() {
        if (failure != null) throw failure;
        return value;
    }
}
