/*
 * Read path for caches holding a collection of values per key. getMultiMap bulk-reads the cached
 * collections, loads the missing keys with one getListFromDatabase call, merges everything into
 * one immutable multimap, and writes back the collection for each loaded key. Subclasses choose
 * the multimap, builder and collection types through get, build and createBuilder. They also map
 * each loaded row to a key and a value.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class AbstractMultiMapCacheAccessor<C extends CacheName, I, O, T, M extends ImmutableMultimap<I, O>, B extends ImmutableMultimap.Builder<I, O>, IC extends ImmutableCollection<O>>
    extends AbstractMultiValueCacheAccessor<C, I, O, IC> {

  protected AbstractMultiMapCacheAccessor(@Nonnull final CacheClient<? super C> cache, @Nonnull final C name) {
    super(cache, name);
  }

  /**
   * Goes through getMultiMap, so a miss loads the key and caches it.
   */
  @Override
  public final IC getSingle(final I input) {
    return get(getMultiMap(ImmutableSet.of(input)), input);
  }

  @Override
  public final M getMultiMap(final Set<? extends I> inputs) {
    // Above the pass-through limit everything comes from the database, and nothing is written to
    // the cache.
    if (isPassThrough(inputs)) {
      return loadFromDatabase(createBuilder(), inputs);
    }

    final B result = createBuilder();
    final Map<String, Object> cacheResults = _cache.getBulk(_name, createKeys(inputs));
    final ImmutableSet.Builder<I> missingKeysBuilder = ImmutableSet.builder();
    for (final I input : inputs) {
      final String key = keyToString(input);
      final Object cachedResult = cacheResults.get(key);
      if (cachedResult == null) {
        missingKeysBuilder.add(input);
      } else if (!CacheClient.NULL.equals(cachedResult)) {
        result.putAll(input, castAndCopy(cachedResult));
      }
    }

    final ImmutableSet<I> missingKeys = missingKeysBuilder.build();
    final M finalResult = loadFromDatabase(result, missingKeys);

    // Each missing key is written back with the collection get returns for it from the merged
    // result. With the Guava multimaps of the subclasses shown, that is an empty collection when
    // no rows matched, so the database is not asked again.
    for (final I input : missingKeys) {
      putIntoCache(input, get(finalResult, input));
    }

    return finalResult;
  }

  @Nonnull
  private M loadFromDatabase(@Nonnull final B resultBuilder, @Nonnull final Set<? extends I> missingKeys) {
    if (!missingKeys.isEmpty()) {
      final Iterable<? extends T> dbResults = getListFromDatabase(missingKeys);

      // Null rows, null keys and null values are dropped. Rows whose key is not among missingKeys
      // are still added if the source returns them.
      for (final T dbResult : dbResults) {
        if (dbResult == null) {
          continue;
        }
        final I key = objectToKey(dbResult);
        if (key == null) {
          continue;
        }
        final O objectToValue = objectToValue(dbResult);
        if (objectToValue == null) {
          continue;
        }
        // Each value passes through copyCollection as a one-element list, so an override copies
        // loaded values as well as cached ones.
        resultBuilder.putAll(key, copyCollection(ImmutableList.of(objectToValue)));
      }
    }

    return build(resultBuilder);
  }

  @CheckForNull
  protected abstract O objectToValue(@Nonnull T dbResult);

  @Nonnull
  protected abstract IC get(@Nonnull final M map, @Nonnull final I input);

  @Nonnull
  protected abstract M build(@Nonnull final B builder);

  @Nonnull
  protected abstract B createBuilder();

  @CheckForNull
  protected abstract I objectToKey(@Nonnull final T dbResult);

  @Nonnull
  protected abstract Iterable<? extends T> getListFromDatabase(@Nonnull final Set<? extends I> inputs);
}
