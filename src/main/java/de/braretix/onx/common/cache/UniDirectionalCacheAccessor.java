/*
 * Adapts a caller-supplied batch loader to AbstractMultiMapCacheAccessor. It supplies the hooks
 * that class needs: splitting a loaded entry into key and value, an ImmutableSetMultimap builder
 * and its build step, the per-key lookup, and key serialization. The loader's multimap reaches
 * those hooks flattened into single key-value entries.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * Caches a relation from each key to a set of values, loaded by the given function.
 */
public class UniDirectionalCacheAccessor<C extends CacheName, I extends Serializable, O>
    extends
    AbstractMultiMapCacheAccessor<C, I, O, Map.Entry<I, O>, ImmutableSetMultimap<I, O>, ImmutableSetMultimap.Builder<I, O>, ImmutableSet<O>> {

  /**
   * Receives the whole batch of keys in one call and returns all values per key. A key missing
   * from its result produces no entries.
   */
  private final Function<Set<I>, ? extends SetMultimap<I, O>> _loader;
  /**
   * Produces the string under which a key is stored in the cache. Distinct keys need distinct
   * strings.
   */
  private final Function<? super I, String> _keyToString;

  public UniDirectionalCacheAccessor(@Nonnull final CacheClient<? super C> cache, @Nonnull final C name,
      @Nonnull final Function<Set<I>, ? extends SetMultimap<I, O>> loader,
      @Nonnull final Function<? super I, String> keyToString) {
    super(cache, name);
    _loader = loader;
    _keyToString = keyToString;
  }

  @Override
  protected final ImmutableSet<O> get(final ImmutableSetMultimap<I, O> map, final I input) {
    // ImmutableSetMultimap.get returns an empty set rather than null for a key with no values.
    return map.get(input);
  }

  @Override
  protected final ImmutableSetMultimap<I, O> build(final ImmutableSetMultimap.Builder<I, O> builder) {
    return builder.build();
  }

  @Override
  protected final ImmutableSetMultimap.Builder<I, O> createBuilder() {
    return ImmutableSetMultimap.<I, O> builder();
  }

  @Override
  protected final O objectToValue(final Map.Entry<I, O> dbResult) {
    return dbResult.getValue();
  }

  @Override
  protected final I objectToKey(final Map.Entry<I, O> dbResult) {
    return dbResult.getKey();
  }

  @Override
  protected final Iterable<? extends Map.Entry<I, O>> getListFromDatabase(final Set<? extends I> inputs) {
    // The inputs are copied into an ImmutableSet because the loader takes Set<I>, while callers
    // may pass a set of a subtype. entries() then flattens, for example, {a=[1,2]} into a=1 and
    // a=2.
    return _loader.apply(ImmutableSet.copyOf(inputs)).entries();
  }

  @Override
  protected final String keyToString(final I key) {
    return _keyToString.apply(key);
  }
}
