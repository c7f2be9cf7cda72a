/*
 * Implements the batch database lookup of AbstractMapLoadingCacheAccessor as one
 * getFromDatabaseSingle call per key, collecting the found values into a map.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A single value cache accessor that loads the values of the missing keys one by one.
 */
public abstract class AbstractSingleLoadingCacheAccessor<C extends CacheName, I, O>
  extends AbstractMapLoadingCacheAccessor<C, I, O> {

  protected AbstractSingleLoadingCacheAccessor(@Nonnull final CacheClient<? super C> cache, @Nonnull final C name) {
    super(cache, name);
  }

  /**
   * Marked final, so subclasses implement only the single-key load.
   */
  @Override
  protected final Map<I, O> getFromDatabaseMulti(final Set<? extends I> inputs) {
    final Map<I, O> result = new HashMap<>();
    for (final I input : inputs) {
      final O dbResult = getFromDatabaseSingle(input);
      // Keys without a database value are left out of the map rather than mapped to null. For
      // example, inputs {a, b} where only a exists give {a=value}.
      if (dbResult != null) {
        result.put(input, dbResult);
      }
    }
    return result;
  }

  /**
   * Return null to mark the key as absent in the database.
   */
  @CheckForNull
  protected abstract O getFromDatabaseSingle(@Nonnull I input);
}
