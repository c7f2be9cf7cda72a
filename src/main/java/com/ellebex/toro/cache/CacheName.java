package com.ellebex.toro.cache;

import javax.annotation.Nonnull;

/**
 * Names a region of a cache; keys of different regions never meet.
 */
public interface CacheName {

	@Nonnull
	String getCacheName();
}
