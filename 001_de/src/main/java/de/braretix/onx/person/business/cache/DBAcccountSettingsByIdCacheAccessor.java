/*
 * Caches DBAccountSettings per PersonId in the PERSON_ACCOUNT_SETTINGS Ehcache region, with
 * PersonDAO as the source. It overrides three hooks of AbstractMapLoadingCacheAccessor: a bulk
 * loader that turns the DAO's collection into a map keyed by each item's own person id, a
 * key-to-string mapping, and a copy step.
 */
package de.braretix.onx.person.business.cache;

import com.ellebex.toro.cache.ehcache.EhcacheClient;

import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.impl.PersonServiceEhCacheName;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.shared.model.DBAccountSettings;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class DBAcccountSettingsByIdCacheAccessor
    extends AbstractMapLoadingCacheAccessor<PersonServiceEhCacheName, PersonId, DBAccountSettings>

{

  private final PersonDAO _personDAO;

  public DBAcccountSettingsByIdCacheAccessor(final EhcacheClient aCache, final PersonDAO personDAO)
  {
    super(aCache, PersonServiceEhCacheName.PERSON_ACCOUNT_SETTINGS);
    _personDAO = personDAO;
  }


  @Override
  protected Map<PersonId, DBAccountSettings> getFromDatabaseMulti(final Set<? extends PersonId> aKeys)
  {
    // If the DAO returns null, requireNonNull throws NullPointerException. If two settings share a
    // person id, toMap throws IllegalStateException, so the DAO result must hold at most one entry
    // per person.
    return Objects.requireNonNull(_personDAO.getAccountSettingsByPersonIds((Set<PersonId>) aKeys)).stream()
        .collect(Collectors.toMap(DBAccountSettings::getPersonId, item -> item));
  }

  @Override
  protected String keyToString(final PersonId aKey)
  {
    return aKey.toString();
  }

  @Override
  protected DBAccountSettings copyObject(final DBAccountSettings o)
  {
    return new DBAccountSettings(o);
  }
}
