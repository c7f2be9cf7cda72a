/*
 * Adapts the map-based loading accessor to sources that return a plain list of objects. Each
 * loaded object is keyed by objectToKey and collected into the map that getMap merges with the
 * cached entries.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public abstract class AbstractListLoadingCacheAccessor<C extends CacheName, I, O>
  extends AbstractMapLoadingCacheAccessor<C, I, O> {

  protected AbstractListLoadingCacheAccessor(@Nonnull final CacheClient<? super C> cache, @Nonnull final C name) {
    super(cache, name);
  }

  @Override
  protected final Map<I, O> getFromDatabaseMulti(final Set<? extends I> inputs) {
    final Iterable<? extends O> dbResults = getListFromDatabase(inputs);

    final ImmutableMap.Builder<I, O> result = ImmutableMap.builder();
    // Null rows are skipped. objectToKey must not return null, and if two rows yield the same key,
    // ImmutableMap.Builder.build throws IllegalArgumentException.
    for (final O dbResult : dbResults) {
      if (dbResult != null) {
        final I key = objectToKey(dbResult);
        result.put(key, dbResult);
      }
    }

    return result.build();
  }

  @Nonnull
  protected abstract I objectToKey(@Nonnull final O dbResult);

  @Nonnull
  protected abstract Iterable<? extends O> getListFromDatabase(@Nonnull final Set<? extends I> inputs);
}
