/*
 * Holds one language's translations indexed by key. They come either from a CSV text of
 * "key","value" lines or from ready-made Translation objects. The CSV constructor parses first and
 * then delegates to the iterable constructor, which filters and indexes. Format problems are
 * reported as ConfigErrorException subtypes. translate and getTranslator read from the resulting
 * immutable map.
 */
package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import de.braretix.onx.person.business.attributes.errors.ConfigErrorException;
import de.braretix.onx.person.business.attributes.errors.DynamicConfigurationExceptions;
import de.braretix.onx.util.server.CSVParser;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;

/**
 * Knows all translations of a single language and translates terms (keys)
 * into that language.
 */
@ParametersAreNonnullByDefault
public class Translations {

  private final Language  _language;
  private final ImmutableMap<String, Translation> _translations;

  /**
   * Any parse error is thrown before the other constructor runs.
   */
  public Translations(Language language, String translationsCfg) throws ConfigErrorException {
    this(language, parseCSV(language, translationsCfg));
  }

  /**
   * Null entries and translations of other languages are dropped silently before indexing.
   */
  public Translations(Language language, Iterable<Translation> translations) throws ConfigErrorException {
    try {
      _language = language;
      // uniqueIndex throws IllegalArgumentException when two remaining translations share a key.
      // The catch turns that into an I18nFormatError without a line number.
      _translations = FluentIterable.from(translations)
          .filter(Predicates.notNull())
          .filter(Translation.isOfLanguage(language))
          .uniqueIndex(Translation.TO_KEY);
    } catch (IllegalArgumentException e) {
      throw new DynamicConfigurationExceptions.I18nFormatError(e.getMessage());
    }
  }

  /**
   * Checks each non-empty line: it needs exactly two fields, a non-empty first field, and a key
   * not seen earlier. For "a","A" / "b","" / "a","X", the "b" line is skipped and the third line
   * throws I18nDuplicateKeyError.
   */
  @Nonnull
  public static Iterable<Translation> parseCSV(Language language, String translationsCfg) throws ConfigErrorException {
    try {
      Set<String> keys = Sets.newHashSet();
      ImmutableList.Builder<Translation> builder = ImmutableList.builder();
      // Any IllegalArgumentException raised while reading or building is wrapped as
      // I18nFormatError by the outer catch.
      for (CSVParser.CSVLine line : CSVParser.read(translationsCfg)) {
        if (!line.isEmpty()) {
          final String key;
          final String value;
          if (line.fields().size() != 2) {
            throw new DynamicConfigurationExceptions.I18nLineFormatError(line);
          }
          else {
            key = line.fields().get(0);
            if (key.isEmpty()) {
              throw new DynamicConfigurationExceptions.I18nMissingNameError(line);
            }
            else if (keys.contains(key)) {
              throw new DynamicConfigurationExceptions.I18nDuplicateKeyError(line);
            }
            // The key is recorded before the value check, so a key whose value is empty still
            // blocks a later line with the same key.
            keys.add(key);
            value = line.fields().get(1);
          }

          // Lines with an empty value produce no Translation, so translate returns null for those
          // keys.
          if (!StringUtils.isEmpty(value)) {
            builder.add(new Translation(language, key, value));
          }
        }
      }

      return builder.build();
    } catch (IllegalArgumentException e) {
      throw new DynamicConfigurationExceptions.I18nFormatError(e.getMessage());
    }
  }

  @Nonnull
  public Collection<Translation> getTranslations() {
    // Values come from the immutable index, in the order they were indexed.
    return _translations.values();
  }

  @Nonnull
  public Language getLanguage() {
    return _language;
  }

  /**
   * Translate a term into the language of this instance.
   *
   * @param term  the key for the translation.
   * @return The translated term or null if not found.
   */
  @CheckForNull
  public String translate(String term) {
    // Null is returned both for unknown keys and for keys whose CSV value was empty.
    Translation translation = _translations.get(term);
    return (translation != null) ? translation.getValue() : null;
  }

  @Nonnull
  public final Function<String, String> getTranslator() {
    // The function is bound to this instance and always looks up in its map.
    return new NullPermeableFunction<String, String>() {
      @Override
      protected String applySafe(String input) {
        return Translations.this.translate(input);
      }
    };
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(Translations.class).
        add("language", _language).
        add("_translations", _translations).
        toString();
  }

}
