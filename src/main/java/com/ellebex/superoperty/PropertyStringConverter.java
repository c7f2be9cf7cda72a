package com.ellebex.superoperty;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Turns the stored string form of a property into the value its readers get. A converter class
 * needs a public no-arg constructor; the container makes one instance per meta property and hands
 * it the meta property's converter configuration.
 */
public interface PropertyStringConverter {

    void setConfiguration(@Nullable String configuration);

    /**
     * @throws IllegalArgumentException if the string is no valid value
     */
    @CheckForNull
    Object convert(@Nullable String value);
}
