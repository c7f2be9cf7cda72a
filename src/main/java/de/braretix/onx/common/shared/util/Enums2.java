/*
 * Helpers that map enum constants to their names: a null-tolerant name function and an index from
 * names to constants.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import de.braretix.onx.util.shared.NullPermeableFunction;

public final class Enums2 {

    /**
     * The constant's name(); null stays null.
     */
    public static final Function<Enum<?>, String> NAME = new NullPermeableFunction<Enum<?>, String>() {
        @Override
        protected String applySafe(final Enum<?> input) {
            // Uses name(), not toString(), so overriding toString does not change the keys.
            return input.name();
        }
    };

    /**
     * The constants by their name().
     */
    public static <E extends Enum<E>> ImmutableMap<String, E> index(final E[] values) {
        // Maps.uniqueIndex keeps the array order and rejects duplicate keys, which the constants
        // of one enum never have.
        return Maps.uniqueIndex(Iterators.forArray(values), NAME);
    }

    /**
     * Not instantiable; the class has only static members.
     */
    private Enums2() {
    }
}
