package de.braretix.onx.util.shared;

import com.google.common.base.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Function wrapper which can handle null input parameters.
 * Use it to wrap a function which does not expect null (non null fails otherwise a {@link NullPointerException})
 * which always wants a {@link CheckForNull} returned.
 * If the input parameter is configured as {@link CheckForNull} the IDE tells the next user he should handle null.
 */
@ParametersAreNonnullByDefault
public abstract class NullPermeableFunction<F, T> implements Function<F, T> {

    @Override
    public final T apply(final F input) {
        // Null input bypasses applySafe and yields null, so implementations only ever see non-null
        // input.
        return input != null ? applySafe(input) : null;
    }

    @CheckForNull
    protected abstract T applySafe(final F input);

    @Nonnull
    public static <F,T> Function<F, T> wrap(final Function<F, T> f) {
        // The wrapped function only receives non-null input; null passes through as null.
        return new NullPermeableFunction<F, T>() {
            @Override
            protected T applySafe(final F input) {
                return f.apply(input);
            }
        };
    }
}
