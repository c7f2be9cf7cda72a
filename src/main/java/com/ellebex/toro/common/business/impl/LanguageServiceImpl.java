/*
 * Answers which language codes users may choose by scanning the class path for translation bundles
 * and keeping the result in a one-entry in-process cache region under a fixed key. A miss,
 * including one after the region's lifetime has ended, scans again and stores the fresh set.
 */
package com.ellebex.toro.common.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Service;

/**
 * The available languages are those the platform's texts are translated into: the language codes
 * of the bundles locales/toro_&lt;code&gt;.properties and locales/toro_standard_&lt;code&gt;.properties on the
 * class path, and English, the language of the bundles without a code. Cached in process.
 */
@Service
public class LanguageServiceImpl implements LanguageService {

	public enum LanguageServiceCacheName implements EhCacheName {
		AVAILABLE_LANGUAGES;

		@Override
		public String getCacheName() {
			return "language.available";
		}

		@Override
		public int getMaxElements() {
			return 1;
		}
	}

	private static final String KEY = "all";
	private static final String DEFAULT_LANGUAGE = "en";
	/**
	 * Examples: toro_de.properties and toro_standard_DE_at.properties both give de through group
	 * 1, while toro.properties has no code and does not match.
	 */
	private static final Pattern BUNDLE = Pattern.compile("toro(?:_standard)?_([a-zA-Z]{2,3})(?:_[a-zA-Z]{2})?\\.properties");

	private final EhcacheClient _cache;

	public LanguageServiceImpl(@Nonnull final EhcacheClient cache) {
		_cache = cache;
	}

	@Override
	public ImmutableSet<String> getAvailableLanguageCode() {
		// Two threads that miss at the same time both scan, and both add their set.
		final ImmutableSet<String> cached = _cache.get(LanguageServiceCacheName.AVAILABLE_LANGUAGES, KEY);
		if (cached != null) {
			return cached;
		}
		final ImmutableSet<String> loaded = load();
		_cache.add(LanguageServiceCacheName.AVAILABLE_LANGUAGES, KEY, loaded);
		return loaded;
	}

	@Nonnull
	private static ImmutableSet<String> load() {
		final ImmutableSet.Builder<String> result = ImmutableSet.builder();
		// English is added first because the bundles without a code are in English; the set keeps
		// it only once if an en bundle also exists.
		result.add(DEFAULT_LANGUAGE);
		try {
			for (final Resource resource : new PathMatchingResourcePatternResolver().getResources(
					"classpath*:locales/toro*.properties")) {
				// String.valueOf turns a resource without a file name into the text null, which
				// the pattern rejects.
				final Matcher matcher = BUNDLE.matcher(String.valueOf(resource.getFilename()));
				if (matcher.matches()) {
					result.add(matcher.group(1).toLowerCase(Locale.ROOT));
				}
			}
		} catch (final IOException e) {
			// Nothing is cached on failure, so the next call scans again.
			throw new ServiceException("cannot list the translation bundles", e);
		}
		return result.build();
	}
}
