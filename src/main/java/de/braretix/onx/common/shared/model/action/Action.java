package de.braretix.onx.common.shared.model.action;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Implementations must return a non-null name.
 */
public interface Action extends Serializable {
    /**
     * @return the name of the action
     */
    @Nonnull
    String getName();
}
