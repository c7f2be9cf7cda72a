/*
 * Immutable triple of language, key and translated value. It also provides a key extractor and a
 * language filter for building per-language indexes with Guava.
 */
package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Translation for a given term in one language.
 */
@ParametersAreNonnullByDefault
public final class Translation {
  /**
   * Used by Translations as the key function for uniqueIndex.
   */
  public final static Function<Translation, String> TO_KEY = new NullPermeableFunction<Translation, String>() {
    @Override
    protected String applySafe(Translation input) {
      return input.getKey();
    }
  };
  private final Language _language;
  private final String _key;
  private final String _value;

  public Translation(Language language, String key, String value) {
    _language = language;
    _key = key;
    _value = value;
  }

  @Nonnull
  public final Language getLanguage() {
    return _language;
  }

  @Nonnull
  public final String getKey() {
    return _key;
  }

  @Nonnull
  public final String getValue() {
    return _value;
  }

  /**
   * The captured language is compared with equals, so it matches any Language built from the same
   * string. The language must be non-null.
   */
  @Nonnull
  public static Predicate<Translation> isOfLanguage(final Language language) {
    return new NullIsFalsePredicate<Translation>() {
      @Override
      protected boolean applySafe(Translation input) {
        return language.equals(input.getLanguage());
      }
    };
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(getClass()).add("language", _language).add("key", _key).add("value", _value).toString();
  }
}
