/*
 * Value type naming the language of a set of translations, identified only by its string.
 * Instances come from of, which delegates to LANGS. Equality and hash depend only on that string.
 */
package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Function;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

/**
 * Denotes the language a {@link Translations} is made for.
 */
public final class Language {
  /**
   * Wraps of so a string can be mapped to a Language in Guava collection pipelines.
   */
  public final static Function<String, Language> FROM_STRING = new NullPermeableFunction<String, Language>() {
    @Override
    protected Language applySafe(String input) {
      return of(input);
    }
  };

  /**
   * Reverse of FROM_STRING; gives back the same string the Language was built from.
   */
  public final static Function<Language, String> TO_STRING = new NullPermeableFunction<Language, String>() {
    @Override
    protected String applySafe(Language input) {
      return input.toString();
    }
  };

  /**
   * The create hook is the only place outside the class that calls the private constructor.
   */
  private final static ValueOfMap<String, Language> LANGS = new ValueOfMap<String, Language>() {
    @Override
    protected Language create(String key) {
      return new Language(key);
    }
  };

  private final String _language;
  /**
   * Computed once in the constructor because the string never changes.
   */
  private final int _hashCode;

  private Language(@Nonnull String language) {
    _language = language;
    _hashCode = Objects.hashCode(_language);
  }

  @Override
  public String toString() {
    return _language;
  }

  @Nonnull
  public static Language of(@Nonnull String language) {
    return LANGS.get(language);
  }

  @Override
  public boolean equals(Object obj) {
    // Compares strings rather than identity, so two instances built from the same string are still
    // equal.
    return this == obj || obj != null && (obj instanceof Language) && Objects.equal(_language, ((Language) obj)._language);
  }

  @Override
  public int hashCode() {
    return _hashCode;
  }
}
