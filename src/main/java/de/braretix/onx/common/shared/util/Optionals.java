/*
 * Converts between nullable values and Guava Optional as Guava Functions; orNullFunction turns a
 * null Optional into null rather than failing.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.base.Function;
import com.google.common.base.Optional;

public final class Optionals {

    private Optionals() {
    }

    public static <T> Function<T, Optional<T>> fromNullableFunction() {
        return Optional::fromNullable;
    }

    public static <T> Function<Optional<T>, T> orNullFunction() {
        return input -> input != null ? input.orNull() : null;
    }
}
