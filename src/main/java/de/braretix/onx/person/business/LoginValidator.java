/*
 * Declares a login check that returns the person when login is allowed and throws LoginException
 * otherwise.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.LoginException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface LoginValidator {

  /**
   * Returns the person if it may log in, else throws.
   */
  @Nonnull
  DBPerson checkPersonForLogin(@Nullable DBPerson person) throws LoginException;

  /**
   * The same check, starting from a nullable person id instead of a loaded person.
   */
  @Nonnull
  DBPerson checkPersonForLogin(@Nullable PersonId userId) throws LoginException;
}
