package de.braretix.onx.common.cache;

import com.google.common.collect.ImmutableMultimap;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A cache accessor whose keys each have a collection of values.
 */
public interface MultiValueCacheAccessor<I, O, IC extends Collection<O>> extends CacheAccessor<I, IC> {

  @Nonnull
  ImmutableMultimap<I, O> getMultiMap(@Nonnull Set<? extends I> inputs);
}
