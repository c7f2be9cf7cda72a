package de.braretix.onx.person.business;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;

import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Person timestamps use Joda DateTime, while updatePersonModifyDate takes java.util.Date.
 */
@ParametersAreNonnullByDefault
public interface PersonWriteDataService {

  void updatePersonBlocked(PersonId personId, boolean blocked);

  void updatePersonActivated(PersonId personId, boolean activated);

  void saveEmailNotificationSettings(DBEmailNotificationSettings notificationSettings);

  void savePersonRoles(PersonId personId, Set<PersonRole> roles, boolean notify);

  /**
   * Returns futures, so eviction may still be running on return; wait on them if later reads must
   * not see cached data.
   */
  @Nonnull
  Collection<Future<Boolean>> deleteFromCache(PersonId personId);

  /**
   * Update person data
   *
   * @param person           the updated person data
   * @param lastModifyUpdate the last modify date of the update
   * @return the id of the updated person
   */
  @Nonnull
  PersonId updatePerson(DBPerson person, @Nullable DateTime lastModifyUpdate);

  /**
   * Unlike updatePerson, the timestamp here is required.
   */
  @Nonnull
  PersonId insertPerson(DBPerson person, DateTime insertTime);

  void updatePersonModifyDate(PersonId personId, Date modifyDate);

  /**
   * Update the password of the person with the given personId.
   */
  void updatePassword(PersonId personId, String newPassword);

  /**
   * Overload that also takes the old password.
   */
  void updatePassword(PersonId personId, String newPassword, String oldPassword);

}
