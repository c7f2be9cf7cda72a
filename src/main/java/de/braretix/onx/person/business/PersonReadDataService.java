/*
 * Read-only lookups of person data: single persons by id or UUID, batches by id set, account and
 * email notification settings, ids by role name or email, user counts and role assignments.
 */
package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonReadDataService {

  /**
   * Single lookups may return null, as CheckForNull marks, so callers must check before use.
   */
  @CheckForNull
  DBPerson getPersonById(PersonId personId);

  @CheckForNull
  DBPerson getPersonByUid(UUID uuid);

  @Nonnull
  ImmutableMap<PersonId, DBPerson> getPersonsByIds(Set<PersonId> personIds);

  @Nonnull
  Map<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds(Set<PersonId> personIds);

  @Nonnull
  DBAccountSettings getAccountSettingsByPersonId(PersonId personId);

  @Nonnull
  List<PersonId> getPersonIdsByRole(List<String> roleNames);

  /**
   * Email lookup yields only the id, and may be null.
   */
  @CheckForNull
  PersonId getPersonIdByEmail(String email);

  int getUsedUsersLicense();

  int getActiveUserCount();

  int getTotalUserCount();

  /**
   * Roles come back as a multimap, so a person can hold several roles, and get returns an empty
   * set for an id with no roles.
   */
  @Nonnull
  ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(Set<PersonId> personids);

}
