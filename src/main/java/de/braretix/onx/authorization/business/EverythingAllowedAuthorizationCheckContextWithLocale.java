/*
 * Adds a fixed locale string to the allow-everything context. Two ready instances exist, one for
 * German and one for English.
 */
package de.braretix.onx.authorization.business;

import java.util.Locale;

import javax.annotation.Nonnull;

public class EverythingAllowedAuthorizationCheckContextWithLocale
    extends EverythingAllowedAuthorizationCheckContext implements AuthorizationCheckContextWithLocale {

  private final String _locale;

  /**
   * `Locale.getLanguage()` gives the bare language codes `de` and `en`.
   */
  public static final EverythingAllowedAuthorizationCheckContextWithLocale DE =
      new EverythingAllowedAuthorizationCheckContextWithLocale(Locale.GERMAN.getLanguage());
  public static final EverythingAllowedAuthorizationCheckContextWithLocale EN =
      new EverythingAllowedAuthorizationCheckContextWithLocale(Locale.ENGLISH.getLanguage());

  /**
   * The string is stored as given, without validation.
   */
  public EverythingAllowedAuthorizationCheckContextWithLocale(@Nonnull final String locale) {
    _locale = locale;
  }

  @Override
  public final String getLocale() {
    return _locale;
  }
}
