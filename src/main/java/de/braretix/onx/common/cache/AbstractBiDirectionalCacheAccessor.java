/*
 * Caches a relation between identifiers that is expected to hold in both directions. Each
 * identifier maps to the set of identifiers it is related to, held in an ImmutableSetMultimap
 * through the multimap accessor. isInRelation checks whether two identifiers are related by
 * fetching both cached sets in one bulk call, and falls back to one combined database load when
 * neither is cached. Disagreements between the two directions are reported through error, which
 * tests or subclasses can override.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBiDirectionalCacheAccessor<C extends CacheName, I extends Serializable, T>
    extends
    AbstractMultiMapCacheAccessor<C, I, I, T, ImmutableSetMultimap<I, I>, ImmutableSetMultimap.Builder<I, I>, ImmutableSet<I>> implements
    BiDirectionalCacheAccessor<I> {

  private static final Logger LOG = LoggerFactory.getLogger(AbstractBiDirectionalCacheAccessor.class);

  protected AbstractBiDirectionalCacheAccessor(@Nonnull final CacheClient<? super C> cache, @Nonnull final C name) {
    super(cache, name);
  }

  @Override
  protected final ImmutableSet<I> get(final ImmutableSetMultimap<I, I> map, final I input) {
    return map.get(input);
  }

  @Override
  protected final ImmutableSetMultimap<I, I> build(final ImmutableSetMultimap.Builder<I, I> builder) {
    return builder.build();
  }

  @Override
  protected final ImmutableSetMultimap.Builder<I, I> createBuilder() {
    return ImmutableSetMultimap.<I, I> builder();
  }

  @Override
  public final boolean isInRelation(final I input1, final I input2) {
    // For equal identifiers one lookup is enough, and getSingle loads and caches the set on a
    // miss.
    if (input1.equals(input2)) {
      return getSingle(input1).contains(input2);
    }
    final String key1 = keyToString(input1);
    final String key2 = keyToString(input2);

    // One bulk request fetches both sets. A key absent from the returned map counts as not cached.
    final Map<String, Object> cacheResults = _cache.getBulk(_name, ImmutableSet.of(key1, key2));
    @SuppressWarnings("unchecked")
    final ImmutableSet<I> cached1 = (ImmutableSet<I>) cacheResults.get(key1);
    @SuppressWarnings("unchecked")
    final ImmutableSet<I> cached2 = (ImmutableSet<I>) cacheResults.get(key2);

    // When both sets are cached, input1's set decides the answer, and a mismatch is only reported,
    // not repaired. Example: for inputs A and B with cached1 = {B} and cached2 = {}, result1 is
    // true and result2 is false, so an error is logged and true is returned.
    if ((cached1 != null) && (cached2 != null)) {
      final boolean result1 = cached1.contains(input2);
      final boolean result2 = cached2.contains(input1);
      if (result1 != result2) {
        error(
            "Cache \"{}\" will not work properly because cache request returned unexpected results:\n{}: {}\n{}: {}", new Object[] { _name,
                input1, cached1, input2, cached2 });
      }
      return result1;
    } else if (cached1 != null) {
      return cached1.contains(input2);
    } else if (cached2 != null) {
      return cached2.contains(input1);
    } else {
      return loadFromDatabaseAndPutIntoCache(input1, input2);
    }
  }

  /**
   * Hook for inconsistency reports. By default it logs at error level, with the cache name and
   * both sets as parameters.
   */
  @VisibleForTesting
  protected void error(@Nonnull final String message, @Nonnull final Object[] parameter) {
    LOG.error(message, parameter);
  }

  /**
   * Loads the related identifiers of both inputs in one query and builds each input's set from the
   * rows keyed by it. Null rows, null keys and null values are skipped, and rows keyed by neither
   * input are ignored.
   */
  private boolean loadFromDatabaseAndPutIntoCache(@Nonnull final I input1, @Nonnull final I input2) {
    final ImmutableSet.Builder<I> loaded1Builder = ImmutableSet.builder();
    final ImmutableSet.Builder<I> loaded2Builder = ImmutableSet.builder();

    final Iterable<? extends T> dbResults = getListFromDatabase(ImmutableSet.of(input1, input2));

    for (final T dbResult : dbResults) {
      if (dbResult == null) {
        continue;
      }
      final I key = objectToKey(dbResult);
      if (key == null) {
        continue;
      }
      final I value = objectToValue(dbResult);
      if (value == null) {
        continue;
      }
      if (input1.equals(key)) {
        loaded1Builder.add(value);
      }
      if (input2.equals(key)) {
        loaded2Builder.add(value);
      }
    }

    final ImmutableSet<I> loaded1 = loaded1Builder.build();
    final ImmutableSet<I> loaded2 = loaded2Builder.build();
    final boolean result1 = loaded1.contains(input2);
    final boolean result2 = loaded2.contains(input1);

    // Sets are cached only when they agree. An inconsistent pair therefore stays uncached, and the
    // next call reads the database again, while input1's set still decides this result.
    if (result1 != result2) {
      error(
          "Cache \"{}\" will not work properly because database request returned unexpected results:\n{}: {}\n{}: {}", new Object[] { _name,
              input1, loaded1, input2, loaded2 });
    } else {
      // Empty sets are cached too, so an identifier without relations counts as cached afterwards.
      putIntoCache(input1, loaded1);
      putIntoCache(input2, loaded2);
    }

    return result1;
  }

}
