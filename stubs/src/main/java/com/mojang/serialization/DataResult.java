// Stand-in for DataFixerUpper's DataResult (not the real library): a success value or an error message, no partial results.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Unlike the library, this stub carries no Lifecycle and has no flatMap, mapError or ifSuccess, so
 * callers can only map a success or read the result or error.
 */
public final class DataResult<R> {
    private final R value;
    private final Error<R> error;

    private DataResult(R value, Error<R> error) { this.value = value; this.error = error; }

    public static <R> DataResult<R> success(R result) { return new DataResult<>(result, null); }

    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, new Error<>(message)); }

    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }

    public Optional<Error<R>> error() { return Optional.ofNullable(error); }

    public boolean isSuccess() { return error == null; }

    public boolean isError() { return error != null; }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.message());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return error == null ? success(f.apply(value)) : new DataResult<>(null, new Error<>(error.messageSupplier));
    }


    @Override
    public String toString() { return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.message() + "']"; }

    public static final class Error<R> {
        private final Supplier<String> messageSupplier;

        private Error(Supplier<String> messageSupplier) { this.messageSupplier = messageSupplier; }

        public String message() { return messageSupplier.get(); }

        @Override
        public String toString() { return "DataResult.Error['" + message() + "']"; }
    }
}
