/*
 * Hands out a BasePersonIndependentAuthorizationContext through its only getter.
 */
package de.braretix.onx.authorization.business;

import javax.annotation.Nonnull;

public interface PersonIndependentAuthorizationContextProvider {

  @Nonnull
  BasePersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext();
}
