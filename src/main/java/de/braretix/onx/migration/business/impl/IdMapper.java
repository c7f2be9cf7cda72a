/*
 * Maps one external key to the immutable set of matching ids.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

public interface IdMapper<T> {
    @Nonnull
    ImmutableSet<T> getIdsByExternalKeys(@Nonnull String externalKey);
}
