/*
 * Caches the active user count in the ACTIVE_USERS_COUNT region and loads the value from PersonDAO
 * through the single-value hook.
 */
package de.braretix.onx.person.business.cache;

import com.ellebex.toro.cache.ehcache.EhcacheClient;

import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.person.business.impl.PersonServiceEhCacheName;
import de.braretix.onx.person.integration.persistence.PersonDAO;

import org.jspecify.annotations.Nullable;

public class ActiveUsersCountCacheAccessor extends AbstractSingleLoadingCacheAccessor<PersonServiceEhCacheName, String, Integer>
{

  private final PersonDAO _personDAO;

  public ActiveUsersCountCacheAccessor(final EhcacheClient aCache, final PersonDAO personDAO)
  {
    super(aCache, PersonServiceEhCacheName.ACTIVE_USERS_COUNT);
    _personDAO = personDAO;
  }

  @Override
  protected @Nullable Integer getFromDatabaseSingle(final String aKey)
  {
    // The key plays no part, so every key loads the same count. A null from the DAO is passed
    // through, as @Nullable allows.
    return _personDAO.getActiveUserCount();
  }

  @Override
  protected String keyToString(final String aKey)
  {
    // Keys are already strings, so they are used unchanged.
    return aKey;
  }
}
