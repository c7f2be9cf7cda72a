package de.braretix.onx.authorization.business;

import javax.annotation.Nonnull;

/**
 * A check context that knows the language to answer in.
 */
public interface AuthorizationCheckContextWithLocale extends AuthorizationCheckContext {

  /**
   * The language code, e.g. "de".
   */
  @Nonnull
  String getLocale();
}
