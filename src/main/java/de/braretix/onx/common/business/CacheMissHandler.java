package de.braretix.onx.common.business;

/**
 * Loads a value that was not found in the cache.
 */
@FunctionalInterface
public interface CacheMissHandler<D> {

  D handleCacheMiss();
}
