/*
 * Read path for caches holding one value per key. getMap fetches all keys in one bulk call, loads
 * only the missing keys from the database in one batch, and writes each of them back. It returns
 * copies of both cached and loaded values. getSingle is a one-element getMap.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public abstract class AbstractMapLoadingCacheAccessor<C extends CacheName, I, O> extends AbstractSingleValueCacheAccessor<C, I, O> {
  protected AbstractMapLoadingCacheAccessor(@Nonnull final CacheClient<? super C> cache, @Nonnull final C name) {
    super(cache, name);
  }

  @Override
  public final ImmutableMap<I, O> getMap(final Set<? extends I> inputs) {
    // Above the pass-through limit the cache is neither read nor written.
    if (isPassThrough(inputs)) {
      return ImmutableMap.copyOf(getFromDatabaseMulti(inputs));
    }
    final Map<String, Object> cacheResults = _cache.getBulk(_name, createKeys(inputs));

    final ImmutableMap.Builder<I, O> result = ImmutableMap.builder();
    final ImmutableSet.Builder<I> missingKeysBuilder = ImmutableSet.builder();
    for (final I input : inputs) {
      final String key = keyToString(input);
      final Object cachedResult = cacheResults.get(key);
      // An absent entry means the key is not cached. The NULL marker means the key is cached as
      // having no value, so it is left out of the result without a database call.
      if (cachedResult == null) {
        missingKeysBuilder.add(input);
      } else if (!CacheClient.NULL.equals(cachedResult)) {
        result.put(input, castAndCopy(cachedResult));
      }
    }

    final ImmutableSet<I> missingKeys = missingKeysBuilder.build();
    if (!missingKeys.isEmpty()) {
      final Map<? extends I, ? extends O> dbResults = getFromDatabaseMulti(missingKeys);

      for (final I input : missingKeys) {
        final O dbResult = dbResults.get(input);
        // Every missing key is written back, including keys for which the database returned
        // nothing (dbResult null). Only non-null values enter the result.
        putIntoCache(input, dbResult);
        if (dbResult != null) {
          result.put(input, copyObject(dbResult));
        }
      }
    }
    return result.build();
  }

  @Override
  public final O getSingle(final I input) {
    // Returns null when the key has no value in the cache or the database.
    return getMap(ImmutableSet.of(input)).get(input);
  }

  @Nonnull
  protected abstract Map<? extends I, ? extends O> getFromDatabaseMulti(@Nonnull Set<? extends I> inputs);
}
