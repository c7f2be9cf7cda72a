/*
 * Asks I18nextService for a single language and namespace without the two optional behaviours,
 * then walks the nested maps from language to namespace to key. Each entry is copied as a pair of
 * strings. If any level is missing, the result is an empty map.
 */
package de.braretix.onx.profile.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.business.I18nextService;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;

import java.util.List;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads the translations from the i18next namespace "profile-attributes-default": the names
 * themselves, overridden by the locale files, under the key "profileAttribute".
 */
@Service
@ParametersAreNonnullByDefault
public class ProfileAttributeTranslationServiceImpl implements ProfileAttributeTranslationService {

  /**
   * The namespace is requested and read back under the same name.
   */
  private static final String NAMESPACE = "profile-attributes-default";
  private static final String KEY = "profileAttribute";

  private final I18nextService _i18nextService;

  @Autowired
  public ProfileAttributeTranslationServiceImpl(final I18nextService i18nextService) {
    _i18nextService = i18nextService;
  }

  @Override
  public ImmutableMap<String, String> getProfileAttributeTranslations(final String language) {
    // The result is looked up by base language only. For "de-AT", split("-")[0] gives "de", so a
    // regional request reads the "de" entry.
    final Map<?, ?> byLocale = (Map<?, ?>) _i18nextService
        .getTranslation(List.of(language), List.of(NAMESPACE), false, false)
        .get(language.split("-")[0]);
    // Each level is cast to Map, so a value of another type there throws ClassCastException.
    final Map<?, ?> namespace = byLocale != null ? (Map<?, ?>) byLocale.get(NAMESPACE) : null;
    final Map<?, ?> translations = namespace != null ? (Map<?, ?>) namespace.get(KEY) : null;
    final ImmutableMap.Builder<String, String> result = ImmutableMap.builder();
    if (translations != null) {
      // String.valueOf turns any key or text into a string, and a null text becomes "null".
      translations.forEach((name, text) -> result.put(String.valueOf(name), String.valueOf(text)));
    }
    // buildKeepingLast keeps the later text when two names give the same string, for example an
    // Integer 1 and a String "1", instead of throwing.
    return result.buildKeepingLast();
  }
}
