package de.braretix.onx.person.business;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;

import org.jspecify.annotations.Nullable;

public interface PersonAccessor
{

  /** Get a Person by a username. Can be the user id or an alternate login. */
  @Nullable DBPerson getPersonByUsername(String username);

  /**
   * Tenant-scoped variant of getPersonByUsername. The tenant may be null, and a lookup that finds
   * no one returns null.
   */
  @Nullable DBPerson getPersonByUsernameAndTenant(
      String username, @Nullable TenantId tenantId);

}
