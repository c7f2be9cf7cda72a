package de.braretix.onx.common.cache;

import javax.annotation.Nonnull;

/**
 * A cache of a symmetric relation between keys.
 */
public interface BiDirectionalCacheAccessor<I> {

  boolean isInRelation(@Nonnull I input1, @Nonnull I input2);
}
