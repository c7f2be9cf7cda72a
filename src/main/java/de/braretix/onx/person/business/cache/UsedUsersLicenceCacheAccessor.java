/*
 * Caches the used-users licence count in the USED_USERS_LICENCE region and loads it from PersonDAO
 * through the single-value hook of AbstractSingleLoadingCacheAccessor.
 */
package de.braretix.onx.person.business.cache;

import com.ellebex.toro.cache.ehcache.EhcacheClient;

import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.person.business.impl.PersonServiceEhCacheName;
import de.braretix.onx.person.integration.persistence.PersonDAO;

import org.jspecify.annotations.Nullable;

public class UsedUsersLicenceCacheAccessor
    extends AbstractSingleLoadingCacheAccessor<PersonServiceEhCacheName, String, Integer>

{

  private final PersonDAO _personDAO;

  public UsedUsersLicenceCacheAccessor(final EhcacheClient aCache, final PersonDAO personDAO)
  {
    super(aCache, PersonServiceEhCacheName.USED_USERS_LICENCE);
    _personDAO = personDAO;
  }

  @Override
  protected @Nullable Integer getFromDatabaseSingle(final String aKey)
  {
    // The key plays no part in the lookup, so any key loads the same number. A null result is
    // allowed.
    return _personDAO.getUsedUsersLicense();
  }

  @Override
  protected String keyToString(final String aKey)
  {
    return aKey;
  }
}
