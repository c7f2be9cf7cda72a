/*
 * Read-through cache for one value. get reads the entry at the fixed name and key; on a miss it
 * loads from the database and stores the result, writing an absent result as CacheClient.NULL.
 * invalidate deletes that entry, so the next get loads again.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Caches one value under a fixed key, loading it from the database when it is missing.
 */
public abstract class AbstractSingleValueCache<C extends CacheName, O> {

  private final CacheClient<? super C> _cache;
  private final C _name;
  private final String _key;

  protected AbstractSingleValueCache(@Nonnull final CacheClient<? super C> cache, @Nonnull final C name,
      @Nonnull final String key) {
    _cache = cache;
    _name = name;
    _key = key;
  }

  @SuppressWarnings("unchecked")
  @CheckForNull
  public O get() {
    final Object cached = _cache.get(_name, _key);
    // Any non-null cache answer counts as a hit. The NULL marker means the database had nothing,
    // so null is returned without another load.
    if (cached != null) {
      return CacheClient.NULL.equals(cached) ? null : (O) cached;
    }
    final O loaded = getFromDatabase();
    // Storing NULL for an absent value stops later calls to get from querying the database again
    // until the entry is invalidated.
    _cache.add(_name, _key, loaded != null ? loaded : CacheClient.NULL);
    return loaded;
  }

  public void invalidate() {
    _cache.delete(_name, _key);
  }

  @CheckForNull
  protected abstract O getFromDatabase();
}
