package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableMap;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A cache accessor with one value per key. A key whose value is missing in the database is
 * cached as {@link CacheClient#NULL}.
 */
public abstract class AbstractSingleValueCacheAccessor<C extends CacheName, I, O> extends AbstractCacheAccessor<C, I, O> {

  protected AbstractSingleValueCacheAccessor(@Nonnull final CacheClient<? super C> cache, @Nonnull final C name) {
    super(cache, name);
  }

  @Nonnull
  public abstract ImmutableMap<I, O> getMap(@Nonnull Set<? extends I> inputs);

  @SuppressWarnings("unchecked")
  @Nonnull
  protected final O castAndCopy(@Nonnull final Object cachedResult) {
    return copyObject((O) cachedResult);
  }

  /**
   * Copies a value on its way into or out of the cache; values that cannot change are returned
   * as they are.
   */
  @Nonnull
  protected O copyObject(@Nonnull final O o) {
    return o;
  }

  protected final void putIntoCache(@Nonnull final I input, @Nullable final O value) {
    _cache.add(_name, keyToString(input), value != null ? copyObject(value) : CacheClient.NULL);
  }
}
