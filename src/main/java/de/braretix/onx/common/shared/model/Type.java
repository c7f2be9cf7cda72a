package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import java.io.Serializable;

/**
 * Enums satisfy name() through Enum.name() without extra code.
 */
public interface Type extends Serializable {

    public static final Function<Type, String> TO_NAME = new Function<Type, String>() {
        @Override
        public String apply(final Type input) {
            // Null input gives null.
            return input != null ? input.name() : null;
        }
    };

    /**
     * @return the constant name.
     */
    String name();

    /**
     * The common types for all content types
     */
    public enum CommonTypes implements Type {
        ALL;
    }
}
