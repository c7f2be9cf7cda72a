/*
 * Merges the Translations of several languages into one lookup from term to I18NString. The
 * constructor flattens every translation, groups them by key, and turns each group into a
 * TranslatedI18NString. getI18n answers from that map and falls back to an untranslated value for
 * unknown terms.
 */
package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides {@link I18NString} for given terms.
 *
 */
public final class MultiLangBook {

  private static final Function<Translation, String> BY_TERM_FUNC = new Function<Translation, String>() {
    @Override
    public String apply(Translation input) {
      return (input != null) ? input.getKey() : null;
    }
  };

  /**
   * Builds one TranslatedI18NString for each term with all of its translations; the term and
   * translation collection must both be non-null.
   */
  private static final Maps.EntryTransformer<String, Collection<Translation>, I18NString> TO_I18N_STRING = new Maps.EntryTransformer<String, Collection<Translation>, I18NString>() {
    @Override
    public I18NString transformEntry(String term, Collection<Translation> translations) {
      return (term != null && translations != null) ? new TranslatedI18NString(term, translations) : null;
    }
  };

  private final ImmutableMap<String, I18NString> _i18ns;

  /**
   * If two Translations hold the same key in the same language, both entries reach the group. The
   * later one in iteration order overwrites the earlier one in TranslatedI18NString's map.
   */
  public MultiLangBook(Collection<Translations> manyTranslations) {
    List<Translation> allTranslations = new LinkedList<>();
    for (Translations ts : manyTranslations) {
      allTranslations.addAll(ts.getTranslations());
    }
    // Groups in encounter order. For example, de "title"→"Titel" and en "title"→"Title" end up
    // under one "title" entry.
    ImmutableListMultimap<String, Translation> translationsByTerm = Multimaps.index(allTranslations, BY_TERM_FUNC);

    // Copies the lazy transformed view into an immutable map, so each TranslatedI18NString is
    // built once here instead of on every lookup.
    _i18ns = ImmutableMap.copyOf(Maps.transformEntries(translationsByTerm.asMap(), TO_I18N_STRING));
  }

  @Nonnull
  public I18NString getI18n(@Nullable String term) {
    // ImmutableMap.get returns null for a null or unknown term, so both cases reach the fallback.
    I18NString i18nString = _i18ns.get(term);
    if (i18nString != null) {
      return i18nString;
    }
    // A new fallback is created on each miss; it returns the term itself for any language.
    return new NotTranslatedI18NString(term);
  }

  @Nonnull
  public Set<String> getAllTerms() {
    return _i18ns.keySet();
  }

  @Override
  public String toString() {
    return "MultiLangBook:" + _i18ns;
  }
}
