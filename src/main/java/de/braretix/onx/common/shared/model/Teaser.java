package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;

/**
 * Contains the necessary data for displaying a page teaser for a public content
 * object.
 * 
 * @param <I>
 *            id type
 * @param <T>
 *            type type
 */
public interface Teaser<I, T extends Type> extends Serializable, Identifiable<I> {
    /**
     * A null teaser gives a null name instead of an exception.
     */
    public static final Function<Teaser<?, ?>, String> GET_NAME = new Function<Teaser<?, ?>, String>() {
        @Override
        public String apply(final Teaser<?, ?> input) {
            return input != null ? input.getName() : null;
        }
    };

    /**
     * @return The teaser type.
     */
    T getType();

    /**
     * @return The content name.
     */
    String getName();

    /**
     * @return The content logo download URL if any, or {@code null}.
     */
    String getLogo();
}
