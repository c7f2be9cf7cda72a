package de.braretix.onx.common.shared.util;

import com.google.common.base.Function;

import de.braretix.onx.util.shared.NullPermeableFunction;

public final class Enums2 {

    /**
     * The constant's name(); null stays null.
     */
    public static final Function<Enum<?>, String> NAME = new NullPermeableFunction<Enum<?>, String>() {
        @Override
        protected String applySafe(final Enum<?> input) {
            return input.name();
        }
    };

    private Enums2() {
    }
}
