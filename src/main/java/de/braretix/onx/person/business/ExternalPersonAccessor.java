package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.CheckForNull;

/**
 * Finds persons by the user name of an outside directory (such as LDAP), through the import mapping.
 */
public interface ExternalPersonAccessor {

  @CheckForNull
  DBPerson getPersonByUsername(String externalId);

  @CheckForNull
  PersonId getPersonIdByExternalId(String externalId);
}
