/*
 * Teasers holds static helpers for teasers. toType builds a function that reads a teaser's type
 * and maps a null teaser to null.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import javax.annotation.Nonnull;

public final class Teasers {

    private Teasers() {}


    @Nonnull
    public static <I extends Id, T extends Type> Function<Teaser<I, T>, T> toType() {
        return new Function<Teaser<I,T>, T>() {//NOSONAR

            @Override
            public T apply(final Teaser<I, T> input) {
                return input != null ? input.getType() : null;
            }
        };
    }
}
