/*
 * I18NString for one term, holding a per-language map of translated values. getFor falls back to
 * the term when a language has no entry or an empty value.
 */
package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Objects;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;

public final class TranslatedI18NString implements I18NString {

  private final Map<Language, String> _i18nNames = new HashMap<>();
  private final String _term;

  /**
   * Only translations whose key equals the term are kept, so unrelated entries in the collection
   * are ignored. The term must be non-null because equals is called on it.
   */
  @ParametersAreNonnullByDefault
  public TranslatedI18NString(String term, Collection<Translation> translations) {
    _term = term;
    for (Translation t : translations) {
      if (_term.equals(t.getKey())) {
        _i18nNames.put(t.getLanguage(), t.getValue());
      }
    }
  }

  @Override
  public String getFor(Language locale) {
    String translation = _i18nNames.get(locale);
    // isEmpty covers both a missing entry (null) and an empty value, so {de="", en="Title"} gives
    // the term for de and "Title" for en.
    if (StringUtils.isEmpty(translation)) {
      return _term;
    }
    return translation;
  }

  @Override
  public boolean hasTranslation(Language locale) {
    // Checks only that a key is present, so an empty value still counts as a translation here
    // while getFor returns the term.
    return _i18nNames.containsKey(locale);
  }

  @Override
  public String toString() {
    return "I18NString:" + _i18nNames;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_i18nNames, _term);
  }

  @Override
  public boolean equals(Object obj) {
    // Two instances are equal only when both the term and the full language map match.
    return this == obj
        || obj != null && (obj instanceof TranslatedI18NString) && Objects.equal(_i18nNames, ((TranslatedI18NString) obj)._i18nNames) && Objects.equal(_term, ((TranslatedI18NString) obj)._term);
  }

}
