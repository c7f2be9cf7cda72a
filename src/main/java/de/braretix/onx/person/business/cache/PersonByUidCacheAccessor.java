package de.braretix.onx.person.business.cache;

import com.ellebex.toro.cache.ehcache.EhcacheClient;

import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.person.business.impl.PersonServiceEhCacheName;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Caches DBPerson records by UUID, fetching whole key sets from PersonDAO through the hooks of
 * AbstractMapLoadingCacheAccessor.
 */
public class PersonByUidCacheAccessor extends AbstractMapLoadingCacheAccessor<PersonServiceEhCacheName, UUID, DBPerson>{

  private final PersonDAO _personDAO;

  public PersonByUidCacheAccessor(final EhcacheClient aCache, final PersonDAO personDAO)
  {
    // Uses the same PERSON cache name as the PersonId-keyed person cache. Entries here are keyed
    // by the UUID's string form from keyToString.
    super(aCache, PersonServiceEhCacheName.PERSON);
    _personDAO = personDAO;
  }

  @Override
  protected Map<UUID, DBPerson> getFromDatabaseMulti(Set<? extends UUID> aKeys) {
    return _personDAO.getPersonsByUids(aKeys);
  }

  @Override
  protected String keyToString(UUID aKey) {
    return aKey.toString();
  }

  @Override
  protected DBPerson copyObject(DBPerson o) {
    // A new DBPerson is built from the given one with its copy constructor.
    return new DBPerson(o);
  }

}
