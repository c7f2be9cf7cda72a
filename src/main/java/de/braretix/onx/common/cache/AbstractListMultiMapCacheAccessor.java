/*
 * Multimap accessor whose value per key is an ordered ImmutableList of the loaded objects
 * themselves. Each database object becomes its own value, and key extraction and loading are left
 * to subclasses.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;

import java.io.Serializable;

import javax.annotation.Nonnull;

public abstract class AbstractListMultiMapCacheAccessor<C extends CacheName, I extends Serializable, O>
    extends
    AbstractMultiMapCacheAccessor<C, I, O, O, ImmutableListMultimap<I, O>, ImmutableListMultimap.Builder<I, O>, ImmutableList<O>> {

  protected AbstractListMultiMapCacheAccessor(@Nonnull final CacheClient<? super C> cache, @Nonnull final C name) {
    super(cache, name);
  }

  @Override
  protected final ImmutableList<O> get(final ImmutableListMultimap<I, O> map, final I input) {
    // Guava returns an empty list, never null, for a key with no entries.
    return map.get(input);
  }

  @Override
  protected final ImmutableListMultimap<I, O> build(final ImmutableListMultimap.Builder<I, O> builder) {
    return builder.build();
  }

  @Override
  protected final ImmutableListMultimap.Builder<I, O> createBuilder() {
    return ImmutableListMultimap.<I, O> builder();
  }

  /**
   * Identity mapping: the loaded object is itself the stored value.
   */
  @Override
  protected final O objectToValue(final O dbResult) {
    return dbResult;
  }
}
