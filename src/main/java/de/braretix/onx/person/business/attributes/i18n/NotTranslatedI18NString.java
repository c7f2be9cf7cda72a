/*
 * Fallback I18NString for a term with no known translations: every language gets the raw term
 * back, and no language reports a translation. Equality and hash depend only on the term.
 */
package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Objects;

public final class NotTranslatedI18NString implements I18NString {

  private final String _term;

  public NotTranslatedI18NString(String term) {
    _term = term;
  }

  @Override
  public String toString() {
    // Does not include the term in its text.
    return "I18NString: NOT TRANSLATED";
  }

  @Override
  public String getFor(Language locale) {
    return _term;
  }

  @Override
  public boolean hasTranslation(Language locale) {
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_term);
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj || obj != null && (obj instanceof NotTranslatedI18NString) && Objects.equal(_term, ((NotTranslatedI18NString) obj)._term);
  }
}
