/*
 * Caches DBEmailNotificationSettings per PersonId in the PERSON_EMAIL_NOTIFICATION_SETTINGS
 * region, with PersonDAO as the source. It overrides three hooks of
 * AbstractMapLoadingCacheAccessor: a bulk loader, a key-to-string mapping and a copy step.
 */
package de.braretix.onx.person.business.cache;

import com.ellebex.toro.cache.ehcache.EhcacheClient;

import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.impl.PersonServiceEhCacheName;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class DBEmailNotificationSettingsByIdCacheAccessor
    extends AbstractMapLoadingCacheAccessor<PersonServiceEhCacheName, PersonId, DBEmailNotificationSettings>

{

  private final PersonDAO _personDAO;

  public DBEmailNotificationSettingsByIdCacheAccessor(final EhcacheClient aCache, final PersonDAO personDAO)
  {
    super(aCache, PersonServiceEhCacheName.PERSON_EMAIL_NOTIFICATION_SETTINGS);
    _personDAO = personDAO;
  }

  @Override
  protected Map<PersonId, DBEmailNotificationSettings> getFromDatabaseMulti(final Set<? extends PersonId> aKeys)
  {
    // The DAO already returns a map keyed by person id, so it is handed back as is, without a null
    // check. The cast passes the wildcard set where the DAO takes a Collection<PersonId>.
    return _personDAO.getEmailNotificationSettingsByPersonIds((Collection<PersonId>) aKeys);
  }

  @Override
  protected String keyToString(final PersonId aKey)
  {
    return aKey.toString();
  }

  @Override
  protected DBEmailNotificationSettings copyObject(final DBEmailNotificationSettings o)
  {
    // The copy is built only from the person id and the activation flag. No other state of the
    // original is passed on.
    return new DBEmailNotificationSettings(o.getPersonId(), o.isEmailNotificationsActivated());
  }
}
