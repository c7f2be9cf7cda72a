/*
 * Shared base for accessors whose cached value is a collection. It casts raw cache entries to
 * collections and writes collections back, routing both through copyCollection. By default
 * copyCollection returns its argument unchanged, and subclasses can override it to make copies.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

abstract class AbstractMultiValueCacheAccessor<C extends CacheName, I, O, IC extends Collection<O>>
    extends AbstractCacheAccessor<C, I, IC> implements MultiValueCacheAccessor<I, O, IC> {
  @ParametersAreNonnullByDefault
  AbstractMultiValueCacheAccessor(final CacheClient<? super C> cache, final C name) {
    super(cache, name);
  }

  @Override
  @Nonnull
  public abstract IC getSingle(final I input);

  @SuppressWarnings("unchecked")
  @Nonnull
  protected final Collection<O> castAndCopy(@Nonnull final Object cachedResult) {
    // Unchecked cast: the entry must have been stored as a collection of the same element type, as
    // putIntoCache does.
    final Collection<O> casted = (Collection<O>) cachedResult;
    return copyCollection(casted);
  }

  @Nonnull
  protected Collection<O> copyCollection(@Nonnull final Collection<O> o) {
    return o;
  }

  protected final void putIntoCache(@Nonnull final I input, @Nullable final Collection<O> value) {
    // A null value is stored as CacheClient.NULL, so the key reads as cached with no value rather
    // than as missing.
    _cache.add(_name, keyToString(input), value != null ? copyCollection(value) : CacheClient.NULL);
  }
}
