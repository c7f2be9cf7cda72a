/*
 * Central contract for person accounts: lookup by id, email or tenant, saving and deleting
 * persons, activation, blocking, email and password changes, notification settings, profile items,
 * images, role translations and license counts. Many operations take an authorization context, and
 * several take a ServerEventCollector so that events are gathered by the caller. Lookups that may
 * find nothing are marked CheckForNull, while getPersonByIdNotNull throws
 * InvalidIdServiceException instead of returning null.
 */
package de.braretix.onx.person.business;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.PersonDeletedEvent;
import de.braretix.onx.person.business.attributes.i18n.MultiLangBook;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.process.business.model.AccountActivationResult;
import de.braretix.permission.client.kafka.WaitForOffsets;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonService {

  /**
   * Returns null for an unknown id; use getPersonByIdNotNull when a missing person is an error.
   */
  @CheckForNull
  DBPerson getPersonById(PersonId personId);

  /**
   * Throws InvalidIdServiceException in the case where getPersonById would return null.
   */
  @Nonnull
  DBPerson getPersonByIdNotNull(PersonId personId)
      throws InvalidIdServiceException;

  @Nonnull
  ImmutableMap<PersonId, DBPerson> getPersonsByIds(Set<PersonId> personIds);

  void deleteOwnPerson(AuthorizationCheckContextWithUserId context, String password);

  void deleteOtherPerson(PersonId deletePersonId, AuthorizationCheckContextWithUserId context);

  int deleteAllDeactivatedPerson(AuthorizationCheckContextWithUserId context);

  /**
   * @return the number of all deactivated persons.
   */
  int getAllDeactivatedPersonCount(AuthorizationCheckContextWithUserId context);

  /**
   * Delete the deactivated persons that have been inactive for {@code inactiveSince}.
   */
  void deleteDeactivatedPersonInactiveSince(TemporalAmount inactiveSince);

  /**
   * Delete the deactivated persons which have no tenant.
   */
  void deleteDeactivatedPersonWithoutTenant();

  void deleteDependentPersons(Set<PersonId> persons, DeletionContext deletionContext);

  MultiLangBook getRolesTranslation();

  @Nonnull
  PersonRolesClientTranslation getRolesTranslation(String client);

  /**
   * personId may be null; FeedMessageControl chooses whether a feed message is generated, and the
   * second overload also takes an event collector.
   */
  PersonId savePerson(@Nullable PersonId personId, PersonCommand command, FeedMessageControl control) throws ValidatableException;

  PersonId savePerson(@Nullable PersonId personId, PersonCommand command, FeedMessageControl control, ServerEventCollector eventCollector) throws ValidatableException;

  void removeImage(PersonId personId) throws ServiceException, ValidatableException;

  /**
   * Activation comes in two forms, directly by person id or by a token, both reporting an
   * AccountActivationResult.
   */
  @Nonnull
  AccountActivationResult activateAccountById(PersonId personId);

  void setAccountActivated(PersonId personId, boolean activated, AuthorizationCheckContext context);

  @Nonnull
  AccountActivationResult activateAccount(String token);

  void changeLanguageForUser(PersonId personId, String language);

  boolean activateNewMail(String token);

  @CheckForNull
  DBPerson getPersonByEmail(@Nullable String email);

  /**
   * This overload carries no null marks, unlike the tenant-aware one below, which may return null
   * and accepts a null tenant.
   */
  DBPerson getPersonByEmailOrNewmail(String mail);

  @CheckForNull
  DBPerson getPersonByEmailOrNewmail(String mail, @Nullable TenantId tenantId);

  @CheckForNull
  DBPerson getPersonByEmailAndTenant(String email, @Nullable TenantId tenantId);

  /**
   * Returns a map from email string to PersonId for the given emails.
   */
  ImmutableMap<String, PersonId> isEmailRegistered(Set<String> emails);

  @Nonnull
  DBAccountSettings getAccountSettingsByPersonId(PersonId personId);

  void updateLastLoginDate(PersonId personId, Date lastLoginDate) throws ServiceException;

  void updateEmailOrPasswordInAccountSettings(DBAccountSettings accountSettings) throws ValidatableException;

  @Nonnull
  Map<PersonId, EmailNotificationSettingsBean> getEmailNotificationSettingsByPersonIds(Set<PersonId> personIds);

  void disableEmailNotificationsByOneClickUnsubscribeToken(String token);

  void saveEmailNotificationSettings(DBEmailNotificationSettings notificationSettings, boolean publishEvent, AuthorizationCheckContext context);

  /**
   * Produces a signed code for confirming a new email address; the time is passed in rather than
   * read inside.
   */
  @Nonnull
  String signedNewMailActivationCode(PersonId personId, String newMail, LocalDateTime currentDate);

  ImmutableSet<PersonId> getAllPersonsForTenant(TenantId tenantId);

  /**
   * Paged listing: startWithPage and maxResults select a window of ids, filtered by the active
   * flag.
   */
  List<PersonId> getAllPersonIds(boolean active, int startWithPage, int maxResults);

  void cleanupProfileImagesForDeletedUsers();

  @CheckForNull
  ProfileItem getProfileItemByPersonId(@Nullable PersonId personId);

  @Nonnull
  ImmutableMap<PersonId, ProfileItem> getProfileItemsByPersonIds(Set<PersonId> personIds);

  /**
   * Unlike getProfileItemsByPersonIds, takes persons already loaded as a map instead of bare ids.
   */
  @Nonnull
  ImmutableMap<PersonId, ProfileItem> getProfileItemsForPersons(Map<PersonId, DBPerson> persons);

  /**
   * The image arrives as Base64 text.
   */
  void updateImage(PersonId personId, String imageBase64Content) throws ServiceException;

  boolean isEmailNotificationEnabled(PersonId personId);

  @Nonnull
  ImmutableSet<PersonId> getEmailNotificationEnabledPersons(Set<PersonId> personIds);

  void updateNameSettings(PersonId personId, NameSettings nameSettings, final boolean notify) throws ValidatableException;

  /**
   * Nonnull even for a null personId, so a default stands in where no user time zone applies.
   */
  @Nonnull
  TimeZone getTimeZoneOfUserOrDefault(@Nullable PersonId personId);

  void setPersonBlocked(PersonId personId, boolean blocked, AuthorizationCheckContext context) throws ValidatableException;

  /**
   * Both annotated-name methods accept a null person yet promise a non-null string; the second
   * adds an optional locale.
   */
  @Nonnull
  String getAnnotatedName(@Nullable DBPerson person);

  @Nonnull
  String getAnnotatedNameWithLocale(@Nullable DBPerson person, @Nullable String locale);

  @Nonnull
  List<PersonId> getPersonIdsByRole(List<String> roleNames);

  /**
   * @param latestTermsHash the hash, this user accepted
   */
  void acceptTerms(PersonId personId, String latestTermsHash);

  @Nonnull
  String generateLoginCode(PersonId personId);

  /**
   * Each notify method takes the ServerEventCollector supplied by the caller; blocked carries the
   * new blocked state.
   */
  void notifyPersonActivated(PersonId personId, ServerEventCollector eventCollector);

  void notifyPersonDeactivated(PersonId personId, ServerEventCollector eventCollector);

  void notifyPersonBlocked(PersonId personId, boolean blocked, ServerEventCollector eventCollector);

  void notifyPersonDeleted(PersonId personId, ServerEventCollector eventCollector);

  int getUsedUsersLicense();

  int getActiveUserCount();

  int getTotalUserCount();

  void setNewEmail(final PersonId personId, final String eMail) throws ValidatableException;

  void onPersonDeleted(final PersonDeletedEvent personEvent);

  void republishAllPersonTenants();

  /**
   * Returns a WaitForOffsets from the permission Kafka client package for the published tenant
   * membership.
   */
  WaitForOffsets publishTenantMembership(PersonId personId, TenantId tenantId);

  /**
   * Passed to savePerson to choose whether a feed message is produced for the change.
   */
  enum FeedMessageControl {
    DONT_GENERATE_FEED_MESSAGE, GENERATE_FEED_MESSAGE
  }
}
