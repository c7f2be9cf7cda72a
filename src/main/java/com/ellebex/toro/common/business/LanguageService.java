package com.ellebex.toro.common.business;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * The languages the platform offers to its users.
 */
public interface LanguageService {

	/**
	 * @return the codes (e.g. "de", "en") of the languages users may choose
	 */
	@Nonnull
	ImmutableSet<String> getAvailableLanguageCode();
}
