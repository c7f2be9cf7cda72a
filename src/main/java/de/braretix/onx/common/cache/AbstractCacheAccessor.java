/*
 * Base of the cache accessors. It holds the cache client and cache name, turns keys into cache key
 * strings through the subclass's keyToString, and implements invalidation. Key sets larger than a
 * pass-through limit are treated specially: invalidation may clear the whole cache instead of
 * deleting each key, and subclasses check isPassThrough to bypass the cache on reads. The waiting
 * variants block on the returned future and wrap failures in ServiceException.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.TrueFuture;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.common.fastcopy.FastCopyUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractCacheAccessor<C extends CacheName, I, O> implements CacheAccessor<I, O> {
  private static final Logger LOG = LoggerFactory.getLogger(AbstractCacheAccessor.class);

  protected final CacheClient<? super C> _cache;
  protected final C _name;
  private int _passThroughLimit;

  AbstractCacheAccessor(@Nonnull final CacheClient<? super C> cache, @Nonnull final C name) {
    this._cache = cache;
    this._name = name;
    // An EhCacheName supplies its own limit, and any other cache name uses 1000 keys.
    if (name instanceof EhCacheName) {
      _passThroughLimit = ((EhCacheName) name).getPassThroughLimit();
    } else {
      _passThroughLimit = 1000;
    }
  }

  /**
   * Counts the keys by iterating them. The result is true only when the count is strictly above
   * the limit, so exactly 1000 keys with the default limit still use the cache.
   */
  protected boolean isPassThrough(@Nonnull final Iterable<? extends I> keys) {
    return Iterables.size(keys) > _passThroughLimit;
  }

  @Override
  public final Future<Boolean> invalidateKey(final I key) {
    return _cache.delete(_name, keyToString(key));
  }

  @Override
  public final void invalidateKeyAndWait(final I key) {
    // Blocks until the delete finishes. After an interrupt the thread's interrupt flag is set
    // again, and both an interrupt and a failed delete surface as ServiceException.
    try {
      invalidateKey(key).get();
    } catch (final InterruptedException e) {
      // wait cancelled
      Thread.currentThread().interrupt();
      throw new ServiceException(e);
    } catch (final ExecutionException e) {
      throw new ServiceException(e);
    }
  }

  @Override
  public final Future<Boolean> invalidateKeys(final Iterable<? extends I> keys) {
    // The whole cache is cleared only when the client allows it and the keys exceed the limit.
    // TrueFuture.INSTANCE is then returned instead of a future from the client.
    if (_cache.isDeleteAllByCacheNameAllowed() && isPassThrough(keys)) {
      _cache.deleteAll(_name);
      return TrueFuture.INSTANCE;
    }
    // ImmutableSet.copyOf collapses duplicate keys before they are converted to strings.
    return _cache.deleteKeys(_name, createKeys(ImmutableSet.copyOf(keys)));
  }

  @Override
  public final void invalidateKeysAndWait(final Iterable<? extends I> keys) {
    try {
      invalidateKeys(keys).get();
    } catch (final InterruptedException e) {
      // wait cancelled
      Thread.currentThread().interrupt();
      throw new ServiceException(e);
    } catch (final ExecutionException e) {
      throw new ServiceException(e);
    }
  }

  @Override
  public void invalidateAll() {
    _cache.deleteAll(_name);
  }

  /**
   * Null keys are skipped, and keys that produce the same string collapse into one entry.
   */
  @Nonnull
  protected final ImmutableSet<String> createKeys(@Nonnull final Iterable<? extends I> keys) {
    final ImmutableSet.Builder<String> result = ImmutableSet.builder();
    for (final I key : keys) {
      if (key != null) {
        result.add(keyToString(key));
      }
    }
    return result.build();
  }

  @Nonnull
  protected abstract String keyToString(@Nonnull I key);

  /**
   * Copies o with FastCopyUtils. A copy failure is logged and rethrown as
   * IllegalArgumentException.
   */
  @Nonnull
  protected static <T> T fastCopy(@Nonnull final T o) {
    try {
      return FastCopyUtils.copy(o);
    } catch (final FastCopyUtils.FastCopyException e) {
      LOG.error(e.getMessage(), e);
      throw new IllegalArgumentException(e);
    }
  }
}
