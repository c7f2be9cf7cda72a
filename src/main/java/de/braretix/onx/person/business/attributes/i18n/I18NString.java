package de.braretix.onx.person.business.attributes.i18n;

/**
 * A term with its translations.
 */
public interface I18NString {

  /**
   * The translation for the language, else the term itself.
   */
  String getFor(Language locale);

  boolean hasTranslation(Language locale);
}
