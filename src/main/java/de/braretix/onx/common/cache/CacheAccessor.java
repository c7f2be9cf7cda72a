package de.braretix.onx.common.cache;

import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Read-through access to one cache: values of type O by keys of type I.
 */
@ParametersAreNonnullByDefault
public interface CacheAccessor<I, O> {

  O getSingle(I input);

  @Nonnull
  Future<Boolean> invalidateKey(I key);

  void invalidateKeyAndWait(I key);

  @Nonnull
  Future<Boolean> invalidateKeys(Iterable<? extends I> keys);

  void invalidateKeysAndWait(Iterable<? extends I> keys);

  void invalidateAll();
}
