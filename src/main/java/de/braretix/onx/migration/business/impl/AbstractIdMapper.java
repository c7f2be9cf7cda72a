/*
 * Maps external key strings to sets of typed ids. setIdMap builds the table once from a map of key
 * to string values, which subclasses convert through createValuesFromStrings. It fills two
 * case-folded multimaps: one for exact lookup and one whose keys are read as regular expressions.
 * getIdsByExternalKeys tries the exact map first and falls back to the first pattern that matches.
 * setIdMap must run before afterPropertiesSet, which rejects a missing map.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public abstract class AbstractIdMapper<T> implements IdMapper<T>,
		InitializingBean {

	// ID MAP //

	private ImmutableSetMultimap<String, T> _idMap;

	private ImmutableSetMultimap<String, T> _patternMap;

	/**
	 * Keys that differ only in case are merged into one lowercased key, and the union of their
	 * values is kept as a set. As a pattern, a character following a backslash keeps its case.
	 */
	public void setIdMap(@Nonnull final Map<String, Collection<String>> idMap) {
		final ImmutableSetMultimap.Builder<String, T> mapBuilder = ImmutableSetMultimap.builder();
		final ImmutableSetMultimap.Builder<String, T> patternBuilder = ImmutableSetMultimap.builder();
		for (final Map.Entry<String, Collection<String>> mapEntry : idMap
				.entrySet()) {
			final Collection<T> values = createValuesFromStrings(mapEntry.getValue());
			mapBuilder.putAll(mapEntry.getKey().toLowerCase(), values);
			patternBuilder.putAll(lowerCaseKey(mapEntry.getKey()), values);
		}
		_idMap = mapBuilder.build();
		_patternMap = patternBuilder.build();
	}

	/**
	 * Lowercases a key except the character after each backslash, so escapes keep their meaning.
	 * "Foo\D+" becomes "foo\D+", while plain toLowerCase would turn the non-digit class \D into
	 * the digit class \d. A lone trailing backslash is copied unchanged.
	 */
	private static String lowerCaseKey(final String key) {
		final StringBuilder sb = new StringBuilder(key.length());
		int start = 0;
		for (int i = 0; i < key.length() - 1; i++) {
			if (key.charAt(i) == '\\') {
				sb.append(key.substring(start, i).toLowerCase()).append(key, i, i + 2);
				i++;
				start = i + 1;
			}
		}
		sb.append(key.substring(start).toLowerCase());
		return sb.toString();
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(_idMap, "Property 'idMap' is required.");
	}

	protected abstract Collection<T> createValuesFromStrings(
			Collection<String> strings);

	@Override
	public ImmutableSet<T> getIdsByExternalKeys(final String keys) {
		ImmutableSet<T> result = _idMap.get(keys.toLowerCase());
		if (result == null || result.isEmpty()) {
			// no direct hit: treat the configured keys as patterns
			for (final Map.Entry<String, Collection<T>> entries : _patternMap.asMap()
					.entrySet()) {
				final String wildcardKey = entries.getKey();
				// The input is lowercased before matching. Patterns are tried in the order their
				// keys were first added, so when patterns overlap the earliest configured one
				// wins, and a hit returns its values at once.
				if (keys.toLowerCase().matches(wildcardKey)) {
					return ImmutableSet.copyOf(entries.getValue());
				}
			}
		}
		if (result == null) {
			result = ImmutableSet.of();
		}

		return result;
	}

}
