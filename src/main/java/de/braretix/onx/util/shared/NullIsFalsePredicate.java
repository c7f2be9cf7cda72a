package de.braretix.onx.util.shared;

import com.google.common.base.Predicate;

import javax.annotation.Nonnull;

/**
 * Use this Predicate if you want to filter out all kinds of nulls.
 */
public abstract class NullIsFalsePredicate<T> implements Predicate<T> {

    @Override
    public final boolean apply(final T input) {
        // Null never reaches applySafe, so null input always yields false.
        return input != null && applySafe(input);
    }

    protected abstract boolean applySafe(@Nonnull final T input);
}
