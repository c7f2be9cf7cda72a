package com.ellebex.superoperty;

import javax.annotation.Nonnull;

/**
 * The value of a meta property that holds for every domain without an override of its own.
 */
public final class BaseProperty extends Property {

    BaseProperty(@Nonnull final SuperopertyContainer container, @Nonnull final MetaProperty meta) {
        super(container, meta);
    }
}
