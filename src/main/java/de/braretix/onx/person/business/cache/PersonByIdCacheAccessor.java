/*
 * Caches DBPerson records per PersonId in the PERSON region. The hooks of
 * AbstractMapLoadingCacheAccessor fetch a whole key set from PersonDAO in one call.
 */
package de.braretix.onx.person.business.cache;

import com.ellebex.toro.cache.ehcache.EhcacheClient;

import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.impl.PersonServiceEhCacheName;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;

import java.util.Map;
import java.util.Set;

public class PersonByIdCacheAccessor
    extends AbstractMapLoadingCacheAccessor<PersonServiceEhCacheName, PersonId, DBPerson>

{

  private final PersonDAO _personDAO;

  public PersonByIdCacheAccessor(final EhcacheClient aCache, final PersonDAO personDAO)
  {
    super(aCache, PersonServiceEhCacheName.PERSON);
    _personDAO = personDAO;
  }

  @Override
  protected Map<PersonId, DBPerson> getFromDatabaseMulti(final Set<? extends PersonId> aKeys)
  {
    // The wildcard key set goes straight to the DAO, and its map is returned without reshaping.
    return _personDAO.getPersonsByIds(aKeys);
  }

  @Override
  protected String keyToString(final PersonId aKey)
  {
    // Entries are stored under the string form of the PersonId.
    return aKey.toString();
  }

  @Override
  protected DBPerson copyObject(final DBPerson o) {
    // A new DBPerson is built from the given one with its copy constructor.
    return new DBPerson(o);
  }
}
