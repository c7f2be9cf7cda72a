package de.braretix.onx.profile.business;

import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * The names of the profile sections, attributes and select values in one language.
 */
public interface ProfileAttributeTranslationService {

  /**
   * Maps each section, attribute and value name to its text in the language (e.g. "de" or "de-AT");
   * a name without translation maps to itself.
   */
  @Nonnull
  ImmutableMap<String, String> getProfileAttributeTranslations(@Nonnull String language);
}
