/*
 * Manages person profiles: lookups by id or email, saving through insert or update commands,
 * activation, blocking, deletion, email address changes, language and name settings, and email
 * notification preferences. Reads and most writes go through the read-write data service or the
 * DAO. Most changes are followed by events on the event bus, posted either at once or through a
 * collector that fires later. Deletion runs inside the deletion service's transaction and
 * overwrites the record with an anonymized placeholder; the collected deleted event and the
 * modify-date update run only when the returned callback's afterCommit is invoked. Tenant
 * membership is mirrored as role replacements sent through the role producer: added on publish and
 * republish, and removed when a deleted event with a tenant arrives.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.account.business.VerificationCodeService;
import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.ProfileConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.PersonActivatedEvent;
import de.braretix.onx.events.PersonAuthenticatedEvent;
import de.braretix.onx.events.PersonBlockedStatusChangedEvent;
import de.braretix.onx.events.PersonDeactivatedEvent;
import de.braretix.onx.events.PersonDeletedEvent;
import de.braretix.onx.events.PersonUpdatedEvent;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.MailServiceOld;
import de.braretix.onx.person.business.PersonBackupService;
import de.braretix.onx.person.business.PersonCommand;
import de.braretix.onx.person.business.PersonCommandVisitor;
import de.braretix.onx.person.business.PersonInsertCommand;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.business.PersonUpdateCommand;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.business.attributes.errors.ConfigErrorException;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.person.business.attributes.i18n.MultiLangBook;
import de.braretix.onx.person.business.attributes.i18n.Translations;
import de.braretix.onx.person.business.events.PersonDataChangedEventByUser;
import de.braretix.onx.person.business.events.PersonNameChangedEvent;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.process.business.model.AccountActivationResult;
import de.braretix.onx.rest.business.CurrentRequest;
import de.braretix.onx.scim.business.ScimPersonService;
import de.braretix.onx.secret.business.HMacSecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.onx.util.server.Base64Util;
import de.braretix.onx.util.server.HMacUtil;
import de.braretix.onx.util.server.JucoSecurityException;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.kafka.WaitForOffsets;
import de.braretix.permission.client.model.Role;

import java.nio.ByteBuffer;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAmount;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

@Service
public class PersonServiceImpl
        implements
            ServerEventHandler,
            PersonService,
            ScimPersonService {

    /**
     * Validity window for email change codes: activateNewMail rejects a code once the clock's
     * current time is after the timestamp inside the code plus this duration.
     */
    public static final Duration CHANGE_EMAIL_REQUEST_LIFETIME = Duration.ofDays(1);

    private static final Logger LOG = LoggerFactory.getLogger(PersonServiceImpl.class);

    /**
     * Name parts written over a deleted person's record by getDeletedUserForPerson, so the row
     * keeps its id but shows only a fixed placeholder name.
     */
    private static final String DELETED_USER_FIRSTNAME = "Deleted";
    private static final String DELETED_USER_LASTNAME = "User";
    /**
     * Actor id passed to the deletion service for deletions not started by a user, such as the
     * bulk cleanup jobs and dependent deletions.
     */
    private static final PersonId DELETED_PERSON_ID = new PersonId(-1);
    /**
     * Actor id recorded for deletions requested through deleteFromScim.
     */
    private static final PersonId SCIM_PERSON_ID = new PersonId(-2);
    /**
     * Expected length of the Base64 text of a new-mail activation code; activateNewMail returns
     * false for any other length without decoding.
     */
    private static final int UPDATE_EMAIL_CODE_LENGTH = 48;

    /**
     * Batch size for walking all persons when republishing tenant roles.
     */
    private static final int CHUNK_SIZE = 100;

    @Autowired
    private Settings _settings;

    @Autowired
    private TransactionHelper _transactionHelper;

    @Autowired
    private StorageServerHelper _storageServerHelper;

    @Autowired
    private LanguageService _languageService;

    @Autowired
    private MailServiceOld _mailServiceOld;

    @Autowired
    private MailService _mailService;

    @Autowired
    private ProfileConfigService _profileConfig;

    @Autowired
    private DeletionService _deletionService;

    @Autowired
    private PersonBackupService _personBackupService;

    @Autowired
    private VerificationCodeService _verificationCodeService;

    @Autowired
    private PersonSettingService _personSettingService;

    @Autowired
    private MobileLogoutService _mobileLogoutService;

    @Autowired
    private ChatServiceInternalApiConnector _chatServiceInternalApiConnector;

    /**
     * Non-final, unlike the constructor-injected fields, so tests can replace it through
     * setPersonValidator.
     */
    @Autowired
    private PersonValidator _personValidator;

    /**
     * Collaborators set through the constructor; the fields above are injected by Spring directly
     * into the fields.
     */
    private final PersonDAO _personDAO;
    private final SingleRoleAssignmentProducer _roleProducer;
    private final PersonReadWriteDataService _personReadWriteDataService;
    private final SecretService _secretService;
    private final PersonRoleService _personRoleService;
    private final I18nService _i18nService;
    private final PasswordEncoder _passwordEncoder;
    private final JCEventBus _eventBus;
    /**
     * Source of the current time for the time computations here, so tests can pin "now".
     */
    private final Clock _clock;
    /**
     * Supplies the tenant of the current request, which activateAccount compares with the person's
     * tenant.
     */
    private final CurrentRequest _currentRequest;

    @Autowired
    public PersonServiceImpl(final PersonDAO personDAO,
                             final SingleRoleAssignmentProducer roleProducer,
                             final PersonReadWriteDataService personReadWriteDataService,
                             final SecretService secretService,
                             final PersonRoleService personRoleService,
                             final I18nService i18nService,
                             final PasswordEncoder passwordEncoder,
                             final JCEventBus eventBus,
                             final Clock clock,
                             final CurrentRequest currentRequest) {
        super();
        _personDAO = personDAO;
        _roleProducer = roleProducer;
        _personReadWriteDataService = personReadWriteDataService;
        _secretService = secretService;
        _personRoleService = personRoleService;
        _i18nService = i18nService;
        _passwordEncoder = passwordEncoder;
        _eventBus = eventBus;
        _clock = clock;
        _currentRequest = currentRequest;
    }

    /**
     * Use this method only in places where no other method to convert the time is sensible.
     *
     */
    @Deprecated
    private Date getNowAsUtilDate() {
        // Converts the clock's current instant to a java.util.Date, used for the modify date and
        // the last login date.
        return Date.from(Instant.now(_clock));
    }

    /**
     * Use this method only in places where no other method to convert the time is sensible.
     *
     */
    @Deprecated
    private DateTime getNowAsJodaTime() {
        // Joda time at the clock's current millisecond, passed to the data service as the
        // timestamp of an update or insert.
        return new DateTime(Instant.now(_clock).toEpochMilli());
    }

    @Override
    public void notifyPersonActivated(final PersonId personId,
                                      final ServerEventCollector eventCollector) {
        // Only queues the event: with an immediately firing collector it is posted at once, with a
        // collecting one only when the caller fires it.
        eventCollector.add(new PersonActivatedEvent(personId));
    }

    @Override
    public void notifyPersonDeactivated(final PersonId personId,
                                        final ServerEventCollector eventCollector) {
        eventCollector.add(new PersonDeactivatedEvent(personId));
        // The mobile logout runs right away, regardless of when the collector fires the
        // deactivated event.
        _mobileLogoutService.logoutFromMobileDevices(personId);
    }

    @Override
    public void notifyPersonBlocked(final PersonId personId,
                                    final boolean blocked,
                                    final ServerEventCollector eventCollector) {
        // The event is queued for both blocking and unblocking, but the report mail and the mobile
        // logout only happen when blocking.
        eventCollector.add(new PersonBlockedStatusChangedEvent(personId, blocked));
        if (blocked) {
            _mailServiceOld.sendReportBlockedUserMail(personId);
            _mobileLogoutService.logoutFromMobileDevices(personId);
        }
    }

    @Override
    public void notifyPersonDeleted(final PersonId personId, final ServerEventCollector eventCollector) {
        // The person is loaded so the event carries its tenant id; deletePersonInternal calls this
        // before the record is overwritten by the placeholder, whose tenant is null. An unknown id
        // throws, so no deletion transaction is started.
        final var personToDelete = getPersonById(personId);
        if (personToDelete == null) {
            throw new IllegalArgumentException("person " + personId + " not found");
        }
        eventCollector.add(new PersonDeletedEvent(personId, personToDelete.getTenantId()));
    }

    @Override
    public WaitForOffsets publishTenantMembership(final PersonId personId, final TenantId tenantId) {
        // Registers the person's profile role as replacing the tenant role and returns the
        // producer's WaitForOffsets result to the caller.
        return _roleProducer.addRoleReplacement(Role.tenantRole(tenantId.getId()), Role.profileRole(personId.getId()));
    }

    @Subscribe
    @AllowConcurrentEvents
    @Override
    public void onPersonDeleted(final PersonDeletedEvent event) {
        final PersonId personId = event.getPersonId();
        final TenantId tenantId = event.getTenantId();
        // Persons without a tenant had no tenant role replacement, so there is nothing to remove
        // for them.
        if (tenantId != null) {
            _roleProducer.deleteRoleReplacement(Role.tenantRole(tenantId.getId()), Role.profileRole(personId.getId()));
        }
    }

    @Override
    public void republishAllPersonTenants() {
        // Passes the producer a filter selecting tenant roles and a callback that walks all
        // persons in chunks of CHUNK_SIZE and re-adds one tenant role replacement per person.
        _roleProducer.republish(Role::isTenantRole,
                                () -> _personDAO.forAllPersonsChunked(CHUNK_SIZE, persons -> {
                                    persons.forEach(person -> {
                                        // Persons without a tenant or already marked deleted get
                                        // no tenant role.
                                        if (person.getTenantId() == null || person.isDeleted()) {
                                            return;
                                        }
                                        _roleProducer.addRoleReplacement(Role.tenantRole(person.getTenantId().getId()), Role.profileRole(person.getId().getId()));
                                    });
                                }));
    }

    private void feedProfileChanged(final @Nullable DBPerson oldPerson, final DBPerson newPerson) {
        // Posts both the old and the new state so listeners can compare them; the old state is
        // null when the person did not exist before.
        _eventBus.post(new PersonDataChangedEventByUser(oldPerson, newPerson));
    }

    @Override
    public @Nullable DBPerson getPersonById(final PersonId personId) {
        return _personReadWriteDataService.getPersonById(personId);
    }

    @Override
    public DBPerson getPersonByIdNotNull(final PersonId personId) {
        // Wraps the nullable lookup with InvalidIdServiceException.check so callers receive a
        // non-null person.
        return InvalidIdServiceException.check(getPersonById(personId));
    }

    @Override
    public ImmutableMap<PersonId, DBPerson> getPersonsByIds(final Set<PersonId> personIds) {
        return _personReadWriteDataService.getPersonsByIds(personIds);
    }

    @Override
    public List<PersonId> getPersonIdsByRole(final List<String> roleNames) {
        return _personReadWriteDataService.getPersonIdsByRole(roleNames);
    }

    @Override
    public void deleteOwnPerson(final AuthorizationCheckContextWithUserId authCtx, final String password) {
        final var personId = authCtx.getUserId();
        // Permission is checked against the caller's own profile before the password is compared.
        authCtx.check(personId.asProfileId(), StaticAction.PERSON_DELETE);
        final DBPerson user = this.getPersonById(personId);
        if (user == null) {
            throw new InvalidIdServiceException();
        } else if (!_passwordEncoder.matches(password, user.getPasswordHash())) {
            throw new WrongPasswordException();
        }
        // The caller is both target and actor; calling afterCommit directly fires the collected
        // deleted event and the modify-date update once deletePersonInternal returns.
        deletePersonInternal(personId, authCtx.getUserId()).afterCommit();
    }

    @Override
    public void deleteOtherPerson(final PersonId personId, final AuthorizationCheckContextWithUserId authCtx) {
        // Requires the admin permission for deletion without password; no password is checked on
        // this path.
        authCtx.check(personId.asProfileId(), StaticAction.ADMIN_PERSON_DELETE_WITHOUT_PASSWORD);
        deletePersonInternal(personId, authCtx.getUserId()).afterCommit();
    }

    @Override
    public void deleteFromScim(final PersonId personId) {
        // Uses SCIM_PERSON_ID as the actor; this method performs no authorization check itself.
        deletePersonInternal(personId, SCIM_PERSON_ID).afterCommit();
    }

    @Override
    public int deleteAllDeactivatedPerson(final AuthorizationCheckContextWithUserId authCtx) {
        final TenantId tenantId = authCtx.getTenantId();
        authCtx.check(tenantId, StaticPermissionAction.MANAGE);
        int count = 0;
        // Each round asks again from offset 0, since the persons just processed are expected to
        // drop out of the deactivated result; the loop stops on the first empty batch.
        int limit = 1000;

        List<PersonId> personIds = _personDAO.getAllDeactivatedPersonIdsForTenantId(tenantId, 0, limit);

        while (!personIds.isEmpty()) {
            personIds.forEach(personId -> {
                deletePersonInternal(personId, DELETED_PERSON_ID).afterCommit();
                LOG.info("Delete all deactivated person deleted {} for tenantId {}", personId, tenantId);
            });
            // The count sums the batch sizes, e.g. batches of 1000, 1000 and 250 give a return
            // value of 2250.
            count += personIds.size();

            personIds = _personDAO.getAllDeactivatedPersonIdsForTenantId(tenantId, 0, limit);

        }
        return count;
    }

    @Override
    public int getAllDeactivatedPersonCount(final AuthorizationCheckContextWithUserId authCtx) {
        authCtx.check(authCtx.getTenantId(), StaticPermissionAction.MANAGE);
        // Requires the same MANAGE permission on the caller's tenant as the bulk deletion.
        return _personDAO.getAllDeactivatedPersonCountForTenantId(authCtx.getTenantId());
    }

    @Override
    public void deleteDeactivatedPersonInactiveSince(final TemporalAmount inactiveSince) {
        final int limit = 1000;
        // Cutoff is the clock's now minus the given amount; with inactiveSince of 30 days the DAO
        // receives the instant 30 days before now, computed once for all rounds.
        final Instant inactiveSinceInstant = Instant.now(_clock).minus(inactiveSince);

        // Same offset-0 batching as deleteAllDeactivatedPerson: repeated until a query returns no
        // ids, without counting.
        List<PersonId> personIds = _personDAO.getAllDeactivatedPersonIdsInactiveSince(inactiveSinceInstant, 0, limit);

        while (!personIds.isEmpty()) {
            personIds.forEach(personId -> {
                deletePersonInternal(personId, DELETED_PERSON_ID).afterCommit();
                LOG.info("Deleted deactivated inactive person {}", personId);
            });
            personIds = _personDAO.getAllDeactivatedPersonIdsInactiveSince(inactiveSinceInstant, 0, limit);
        }
    }

    @Override
    public void deleteDeactivatedPersonWithoutTenant() {
        final int limit = 1000;
        // Same batching again, for deactivated persons that have no tenant.
        List<PersonId> personIds = _personDAO.getAllDeactivatedPersonIdsWithoutTenant(0, limit);
        while (!personIds.isEmpty()) {
            personIds.forEach(personId -> {
                deletePersonInternal(personId, DELETED_PERSON_ID).afterCommit();
                LOG.info("Deleted deactivated inactive person without tenant: {}", personId);
            });
            personIds = _personDAO.getAllDeactivatedPersonIdsWithoutTenant(0, limit);
        }

    }

    @Override
    public void deleteDependentPersons(final Set<PersonId> personIds, final DeletionContext deletionContext) {
        // Unlike the other deletion paths, afterCommit is not called here; each callback is
        // attached to the deletion context, which decides when it runs.
        personIds.forEach(id -> {
            DeleteTransactionCallback deleteTransactionCallback = deletePersonInternal(id, DELETED_PERSON_ID);
            deletionContext.attach(deleteTransactionCallback);
        });
    }

    private DeleteTransactionCallback deletePersonInternal(final PersonId personId, final PersonId actorId) {
        // Events are collected rather than posted, so listeners only hear of the deletion when the
        // callback returned below runs.
        final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
        // Runs before the transaction so the event captures the tenant id while the record is
        // still intact; throws if the person does not exist.
        notifyPersonDeleted(personId, eventCollector);
        // The deletion service runs the callback in a transaction and supplies the delete action,
        // which tells markPersonAsDeleted whether to archive the data first.
        _deletionService.deleteInTransactionWithDeleteAction(personId.asProfileId(), actorId, new TransactionCallbackWithDeleteAction<Object>() {
            @Override
            public Object doInTransactionWithDeleteAction(final TransactionStatus status, final DeleteAction deleteAction) {
                markPersonAsDeleted(personId, deleteAction);
                return this;
            }
        });
        // Deferred step: fires the collected PersonDeletedEvent, then updates the modify date and
        // posts PersonUpdatedEvent.
        return () -> {
            eventCollector.fireEvents(_eventBus);
            handlePersonUpdate(personId);
        };
    }

    private void handlePersonUpdate(final PersonId personId) {
        // Sets the modify date to the clock's now and then posts PersonUpdatedEvent; used after
        // direct DAO writes that bypass savePerson.
        _personReadWriteDataService.updatePersonModifyDate(personId, this.getNowAsUtilDate());
        _eventBus.post(new PersonUpdatedEvent(personId));
    }

    private void markPersonAsDeleted(final PersonId personId, final DeleteAction deleteAction) {
        // Archiving comes first, while the original data is still in place.
        if (deleteAction.isArchiveData()) {
            _personBackupService.archivePerson(personId, deleteAction.getId());
        }
        // The image filename is read before the record is overwritten, since the placeholder
        // record sets no image.
        final DBPerson person = getPersonByIdNotNull(personId);
        if (person.getImage() != null) {
            _storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), person.getImage());
        }
        // Overwrites the personal fields with the anonymized placeholder under the same id, then
        // flags the row as deleted, removes home screen apps and logs out mobile devices.
        this._personReadWriteDataService.updatePerson(getDeletedUserForPerson(personId), this.getNowAsJodaTime());
        _personDAO.markAsDeleted(personId);
        _personSettingService.deleteHomeScreenApps(personId);
        _mobileLogoutService.logoutFromMobileDevices(personId);
    }

    private static DBPerson getDeletedUserForPerson(final PersonId personToDelete) {
        // Builds a record with the same id, the fixed placeholder name, and no email, pending
        // email, title, birthday, tenant or password hash, marked active but blocked.
        final DBPerson deletedPerson = new DBPerson();
        deletedPerson.setFirstName(DELETED_USER_FIRSTNAME);
        deletedPerson.setLastName(DELETED_USER_LASTNAME);
        deletedPerson.setTenantId(null);
        deletedPerson.setActive(true);
        deletedPerson.setEmail(null);
        deletedPerson.setAdditionalTitle(null);
        deletedPerson.setNewmail(null);
        deletedPerson.setBirthdayVisibility(BirthdayVisibility.NONE);
        deletedPerson.setBirthday(null);
        deletedPerson.setBlocked(true);
        deletedPerson.setTitle(null);
        deletedPerson.setPasswordHash(null);
        deletedPerson.setId(personToDelete);
        deletedPerson.setLastLoginDate(new DateWithoutTimezone());
        return deletedPerson;
    }

    private void validatePerson(final DBPerson person, final DBPerson oldPerson) throws ValidatableException {
        // The validator compares the new state with the old; a non-empty error map aborts the save
        // with ValidatableException, while a null or empty map counts as valid.
        final Map<String, Collection<ValidationError>> validationErrors = _personValidator.validate(person, oldPerson);
        if (validationErrors != null && !validationErrors.isEmpty()) {
            throw new ValidatableException(validationErrors);
        }
    }

    @Override
    public void cleanupProfileImagesForDeletedUsers() {
        // Deletes from storage every image filename that the backup service reports.
        _personBackupService.profileImages().forEach(
                it -> _storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), it));
    }

    @Override
    public MultiLangBook getRolesTranslation() {
        // Passes a null-safe extractor: a null proxy yields a null configuration string for that
        // language instead of an exception.
        return getTranslation(profileConstants -> profileConstants != null ? profileConstants.personRoles() : null);
    }

    @Override
    public PersonRolesClientTranslation getRolesTranslation(final String locale) {
        // Builds a term-to-text map for one locale from the role translations of all languages;
        // requireNonNull throws if a term has no translation for that locale.
        final ImmutableMap.Builder<String, String> translatedTerms = ImmutableMap.builder();
        final MultiLangBook rolesTranslation = getRolesTranslation();
        for (final String term : rolesTranslation.getAllTerms()) {
            translatedTerms.put(term, Objects.requireNonNull(rolesTranslation.getI18n(term).getFor(Language.of(locale))));
        }
        return new PersonRolesClientTranslation(translatedTerms.build());
    }

    private MultiLangBook getTranslation(final Function<ProfileConstants, String> extractConfigurationString) {
        // Builds one Translations object per available language from that language's extracted
        // configuration string.
        final Collection<String> locales = _i18nService.getAvailableLanguages();
        // Collections2.transform returns a lazy view, so the proxies are created and parsed when
        // the stream below iterates it, not at this point.
        final Collection<Translations> translations = Collections2.transform(locales, languageId -> {
            final ProfileConstants profileConstants = _i18nService.createProxy(ProfileConstants.class, languageId);
            final String configurationString = extractConfigurationString.apply(profileConstants);
            try {
                return new Translations(Language.of(languageId), configurationString);
            } catch (final ConfigErrorException | IllegalArgumentException e) {
                LOG.warn("Translations for language " + languageId + " dynamic fields are invalid: ", e);
                return null;
            }
        });
        final List<Translations> nonEmptyTransl = translations.stream().filter(Objects::nonNull).collect(ImmutableList.toImmutableList());
        return new MultiLangBook(nonEmptyTransl);
    }

    @Override
    public void removeImage(final PersonId loggedInUserId) throws ValidatableException {
        final DBPerson person = getPersonByIdNotNull(loggedInUserId);

        // Nothing to save or delete when no image is set.
        if (person.getImage() == null) {
            return;
        }

        // The database update comes first and the storage file is deleted afterwards, using the
        // filename read before the update; a validation failure throws before the file is touched.
        savePerson(loggedInUserId, new PersonUpdateCommand() {
            @Override
            public DBPerson execute(final DBPerson object) {
                object.setImage(null);
                return object;
            }
        }, FeedMessageControl.GENERATE_FEED_MESSAGE);
        _storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), person.getImage());
    }

    @Override
    public AccountActivationResult activateAccountById(final PersonId personId) {
        // A person who is blocked after activation, for example by the block-after-registration
        // setting, gets ACCOUNT_BLOCKED; any other person gets READY_FOR_LOGIN.
        final DBPerson activatedPerson = updateAccountActivated(personId, true);
        return activatedPerson.isBlocked() ? AccountActivationResult.ACCOUNT_BLOCKED : AccountActivationResult.READY_FOR_LOGIN;
    }

    @Override
    public void setAccountActivated(final PersonId personId,
                                    final boolean activated,
                                    final AuthorizationCheckContext authorizationContext) {
        // Checks the activate permission on the target profile before changing its state.
        authorizationContext.check(personId.asProfileId(), StaticAction.PERSON_ACTIVATE);
        updateAccountActivated(personId, activated);
    }

    private DBPerson updateAccountActivated(final PersonId personId,
                                            final boolean activated) {
        final DBPerson oldPerson = getPersonByIdNotNull(personId);
        // No-op when the state already matches: nothing is written, no event is posted and the
        // loaded person is returned.
        if (oldPerson.isActive() == activated) {
            return oldPerson;
        }
        _personReadWriteDataService.updatePersonActivated(personId, activated);
        // With block-after-registration enabled, activation also blocks the person; the
        // everything-allowed context means the block permission check cannot fail here.
        if (activated && _settings.isBlockUserAfterRegistrationEnabled()) {
            setPersonBlocked(personId, true, EverythingAllowedAuthorizationCheckContext.INSTANCE);
        }
        // Reloaded after the writes so the returned person and the feed event show the new active
        // and blocked flags.
        final DBPerson updatedPerson = getPersonByIdNotNull(personId);
        if (activated) {
            // Events are posted immediately, since no caller-supplied collector is involved.
            notifyPersonActivated(personId, new ImmediatelyFiringServerEventCollector(_eventBus));
        } else {
            notifyPersonDeactivated(personId, new ImmediatelyFiringServerEventCollector(_eventBus));
        }
        // The profile-change feed event is only posted for activation, not for deactivation.
        if (activated) {
            feedProfileChanged(oldPerson, updatedPerson);
        }
        return updatedPerson;
    }

    @Override
    public void changeLanguageForUser(final PersonId personId,
                                      final String languageCode) {
        final String toChangeLanguageCode;

        // Unknown language codes fall back to the configured default, e.g. an unsupported code
        // results in the default language being stored.
        if (!_languageService.getAvailableLanguageCode().contains(languageCode)) {
            toChangeLanguageCode = _settings.defaultLanguage();
        } else {
            toChangeLanguageCode = languageCode;
        }

        try {
            // Saved without a feed message; a validation failure is only logged and the method
            // returns normally.
            savePerson(personId, new PersonUpdateCommand() {
                @Override
                public DBPerson execute(final DBPerson person) {
                    person.setLanguageId(toChangeLanguageCode);
                    return person;
                }
            }, FeedMessageControl.DONT_GENERATE_FEED_MESSAGE);
        } catch (final ValidatableException e) {
            LOG.error("Could not change language: ", e);
        }

    }

    /**
     * Builds the raw code: 8 bytes of timestamp millis, 8 bytes of person id, then an HMAC over
     * timestamp, id and the UTF-8 new address. The address itself is not part of the output, so
     * verification needs the stored pending address.
     */
    private byte[] codeForActivateNewMail(final long date, final long uid, final String newMail) {
        final HMacSecretKey secret = (HMacSecretKey) _secretService.getSecretKey(SecretKeyName.ACTIVATE_NEW_EMAIL_SECRET);
        final byte[] mailBytes = newMail.getBytes(Charsets.UTF_8);
        // Input size is 16 bytes for the two longs plus the address bytes, e.g. a 20-byte address
        // gives 36 bytes of HMAC input.
        final byte[] codeData = ByteBuffer.allocate(16 + mailBytes.length).putLong(date).putLong(uid).put(mailBytes).array();
        final byte[] hmac = HMacUtil.computeHMac(codeData, secret);
        // The output repeats timestamp and id unencrypted so activateNewMail can read them back
        // before recomputing the HMAC.
        ByteBuffer checkCode = ByteBuffer.allocate(16 + hmac.length).putLong(date).putLong(uid).put(hmac);
        return checkCode.array();
    }

    @Override
    public boolean activateNewMail(final String code) {
        // The length is checked before decoding; any other length is rejected at once.
        if (code.length() != UPDATE_EMAIL_CODE_LENGTH) {
            return false;
        }
        final byte[] decoded = Base64Util.decode(code);

        final ByteBuffer bufferedCode = ByteBuffer.wrap(decoded);

        // First 8 bytes: the request time in epoch millis, turned into a local date-time in the
        // system zone.
        final LocalDateTime requestDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(bufferedCode.getLong()), ZoneId.systemDefault());
        final LocalDateTime now = LocalDateTime.now(_clock);
        // E.g. a code created at 10:00 is accepted until 10:00 the next day and rejected after
        // that.
        if (now.isAfter(requestDate.plus(CHANGE_EMAIL_REQUEST_LIFETIME))) {
            return false;
        }

        // Next 8 bytes: the person id the code was issued for.
        final PersonId uid = new PersonId(bufferedCode.getLong());

        final DBPerson person = getPersonById(uid);

        if (person == null) {
            return false;
        }

        final String newMail = person.getNewmail();

        // The HMAC covers the pending address, so a person without one can never match a code.
        if (StringUtils.isBlank(newMail)) {
            return false;
        }

        // Recomputes the code from the decoded timestamp, converted back through the same system
        // zone, the decoded id and the stored pending address.
        final byte[] calculated = codeForActivateNewMail(Instant.from(requestDate.atZone(ZoneId.systemDefault())).toEpochMilli(), uid.getId(),
                newMail);
        // The whole-array comparison covers timestamp, id and HMAC; any altered byte, or a pending
        // address changed since the code was issued, makes it fail.
        if (Arrays.equals(calculated, decoded)) {
            try {
                // Moves the pending address into the email field and clears the pending one.
                setNewEmail(person, Objects.requireNonNull(person.getNewmail()));
                return true;
            } catch (final ValidatableException e) {
                LOG.error("Could not set new mail:", e);
                return false;
            }
        }
        return false;
    }

    @Override
    public void setNewEmail(final PersonId person, final String newmail) throws ValidatableException {
        final DBPerson personValue = getPersonByIdNotNull(person);
        setNewEmail(personValue, newmail);
    }

    private void setNewEmail(final DBPerson person, final String newmail) throws ValidatableException {
        // Mutates the given person, then saves it through an update command that ignores the
        // freshly loaded record and returns this object, with a feed message.
        person.setEmail(newmail);
        person.setNewmail(null);
        savePerson(person.getId(), new PersonUpdateCommand() {
            @Override
            public DBPerson execute(final DBPerson object) {
                return person;
            }
        }, FeedMessageControl.GENERATE_FEED_MESSAGE);

    }

    @Override
    public @Nullable DBPerson getPersonByEmail(final String email) {
        // Two-step lookup: the id by email, then the full record; null when either step finds
        // nothing.
        final PersonId personId = _personReadWriteDataService.getPersonIdByEmail(email);
        return personId != null ? getPersonById(personId) : null;
    }

    @Override
    public ImmutableMap<String, PersonId> isEmailRegistered(final Set<String> emails) {
        // Returns the DAO's mapping from email to person id for the given addresses.
        return _personDAO.getPersonIdsByEmails(emails);
    }

    @Override
    public @Nullable DBPerson getPersonByEmailAndTenant(final String email, final @Nullable TenantId tenantId) {
        final PersonId personId = _personReadWriteDataService.getPersonIdByEmailAndTenant(email, tenantId);
        return personId != null ? getPersonById(personId) : null;
    }

    @Override
    public @Nullable DBPerson getPersonByEmailOrNewmail(final String email) {
        // Matches either the current email or the pending new address.
        final PersonId personId = _personDAO.getPersonIdByEmailOrNewmail(email);
        return personId != null ? getPersonById(personId) : null;
    }

    @Override
    public @Nullable DBPerson getPersonByEmailOrNewmail(final String email, final @Nullable TenantId tenantId) {
        final PersonId personId = _personDAO.getPersonIdByEmailOrNewmail(email, tenantId);
        return personId != null ? getPersonById(personId) : null;
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onPersonAuthenticated(final PersonAuthenticatedEvent ev) {
        // Each authentication event sets the person's last login date to the clock's now.
        updateLastLoginDate(ev.getPersonId(), getNowAsUtilDate());
    }

    @Override
    public void updateLastLoginDate(final PersonId userId, final Date date) {
        _personDAO.updateLastLoginDate(userId, date);
    }

    @Override
    public void updateNameSettings(final PersonId userId, final NameSettings settings, final boolean generateFeedMessage)
            throws ValidatableException {

        // Loads the current settings, validates the requested name settings against them, then
        // copies only the fields that differ.
        final DBAccountSettings dbSettings = _personReadWriteDataService.getAccountSettingsByPersonId(userId);

        final Map<String, Collection<ValidationError>> validationErrors = _personValidator.validate(userId, settings, dbSettings);
        if (validationErrors != null && !validationErrors.isEmpty()) {
            throw new ValidatableException(validationErrors);
        }

        // Tracks whether a displayed name part changed; StringUtils.equals treats two nulls as
        // equal, so null to null is no change.
        boolean visibleFieldsChanged = false;
        if (!StringUtils.equals(dbSettings.getFirstName(), settings.getFirstName())) {
            dbSettings.setFirstName(settings.getFirstName());
            visibleFieldsChanged = true;
        }

        if (!StringUtils.equals(dbSettings.getLastName(), settings.getLastName())) {
            dbSettings.setLastName(settings.getLastName());
            visibleFieldsChanged = true;
        }

        if (!StringUtils.equals(dbSettings.getTitle(), settings.getTitle())) {
            dbSettings.setTitle(settings.getTitle());
            visibleFieldsChanged = true;
        }

        if (!StringUtils.equals(dbSettings.getAdditionalTitle(), settings.getAdditionalTitle())) {
            dbSettings.setAdditionalTitle(settings.getAdditionalTitle());
            visibleFieldsChanged = true;
        }

        // The old person is read before the DAO write so the feed event has both before and after
        // states.
        final DBPerson oldPerson = getPersonById(userId);
        _personDAO.updateAccountSettings(dbSettings);
        // Direct DAO write, so the modify date and PersonUpdatedEvent are applied here by hand.
        handlePersonUpdate(userId);
        final DBPerson updatedPerson = getPersonByIdNotNull(userId);
        feedProfileChanged(oldPerson, updatedPerson);
        // PersonNameChangedEvent is posted only when first name, last name, title or additional
        // title differed.
        if (visibleFieldsChanged) {
            _eventBus.post(new PersonNameChangedEvent(userId));
        }
    }

    @Override
    public void updateEmailOrPasswordInAccountSettings(final DBAccountSettings settings) throws ValidatableException {
        final PersonId personId = settings.getPersonId();
        final DBAccountSettings dbSettings = _personReadWriteDataService.getAccountSettingsByPersonId(personId);

        // Validates the requested email and password change against the stored settings before
        // anything is written.
        final ImmutableListMultimap<String, ValidationError> validationErrors = _personValidator.validate(settings, dbSettings);
        if (!validationErrors.isEmpty()) {
            throw new ValidatableException(validationErrors);
        }

        // Only a given new password is hashed with the password encoder; a null new password
        // leaves the loaded settings' password field as it was.
        if (settings.getNewPassword() != null) {
            dbSettings.setNewPassword(_passwordEncoder.encode(settings.getNewPassword()));
        }

        final DBPerson oldPerson = getPersonById(personId);
        final String newmail = settings.getNewmail();
        dbSettings.setNewmail(newmail);
        // A pending address equal to the current email is cleared, e.g. requesting the same
        // address again stores no pending change.
        if (oldPerson != null && StringUtils.equals(oldPerson.getEmail(), newmail)) {
            dbSettings.setNewmail(null);
        }
        _personDAO.updateAccountSettings(dbSettings);
        handlePersonUpdate(personId);

        final DBPerson updatedPerson = getPersonByIdNotNull(personId);
        feedProfileChanged(oldPerson, updatedPerson);

    }

    @Override
    public String signedNewMailActivationCode(final PersonId uid, final String newMail, final LocalDateTime date) {
        final long uidLong = uid.getId();
        // The timestamp is the given local date-time in the system zone, matching how
        // activateNewMail converts it back before comparing.
        final long dateMillis = Instant.from(date.atZone(ZoneId.systemDefault())).toEpochMilli();
        return Base64Util.encode(codeForActivateNewMail(dateMillis, uidLong, newMail));
    }

    @Override
    public PersonId savePerson(final @Nullable PersonId personId,
                               final PersonCommand command,
                               final FeedMessageControl feedMsgCtrl) throws ValidatableException {
        // Convenience overload whose events are posted immediately.
        return savePerson(personId, command, feedMsgCtrl, new ImmediatelyFiringServerEventCollector(_eventBus));
    }

    @Override
    public PersonId savePerson(final @Nullable PersonId personId,
                               final PersonCommand command,
                               final FeedMessageControl feedMsgCtrl,
                               final ServerEventCollector eventCollector) throws ValidatableException {
        // Loads the current record, null for inserts, and notes whether it was active before the
        // command runs, since the command may change that object.
        final DBPerson personFromDB = personId != null ? getPersonById(personId) : null;
        final boolean wasActive = personFromDB != null && personFromDB.isActive();
        // The command returns the person to store, and that result is validated against the loaded
        // record.
        final DBPerson personToSave = command.execute(personFromDB);
        validatePerson(personToSave, personFromDB);

        // Existence is decided by whether an id was passed, not by whether a record was found.
        final boolean personExistedBefore = personId != null;
        // Loaded again after the command ran, and used as the old state in the feed event.
        final DBPerson oldPerson = personExistedBefore ? getPersonById(personId) : null;
        // Local visitor that dispatches on the command kind and stores the resulting id in
        // _result.
        final class PersonCommandVisitorImpl implements PersonCommandVisitor {
            private PersonId _result;

            @Override
            public void visit(final PersonUpdateCommand update) {
                // Update: writes the record stamped with the clock's now and takes the id the data
                // service returns.
                _result = _personReadWriteDataService.updatePerson(personToSave, getNowAsJodaTime());
            }

            @Override
            public void visit(final PersonInsertCommand insert) {
                // Insert: the new record and its default roles are written in one transaction, so
                // a failure in the role assignment rolls back the insert.
                _transactionHelper.doInTransactionWithoutResult((TransactionHelper.NoResultTransactionCallback) status -> {
                    _result = _personReadWriteDataService.insertPerson(personToSave, getNowAsJodaTime());
                    _personReadWriteDataService.savePersonRoles(_result, _profileConfig.getDefaultPersonRoles(), true);
                });
            }
        }

        PersonCommandVisitorImpl visitor = new PersonCommandVisitorImpl();
        command.accept(visitor);
        final PersonId personToSaveId = visitor._result;

        final boolean isActive = personToSave.isActive();
        // Events fire when the active flag changed or the person is new; e.g. a new inactive
        // person triggers a deactivated event, which also runs the mobile logout.
        if (wasActive != isActive || !personExistedBefore) {
            if (isActive) {
                notifyPersonActivated(personToSaveId, eventCollector);
            } else {
                notifyPersonDeactivated(personToSaveId, eventCollector);
            }
        }
        feedProfileChanged(oldPerson, personToSave);
        return personToSaveId;

    }

    @Override
    public ImmutableSet<PersonId> getAllPersonsForTenant(final TenantId tenantId) {
        return _personDAO.getAllPersonsForTenant(tenantId);
    }

    @Override
    public List<PersonId> getAllPersonIds(final boolean onlyActive, final int offset, final int limit) {
        return _personDAO.getAllPersonIds(onlyActive, offset, limit);
    }

    @Override
    public Map<PersonId, EmailNotificationSettingsBean> getEmailNotificationSettingsByPersonIds(final Set<PersonId> personIds) {
        // Chat notification flags come from the chat service and person settings from the data
        // service; both are merged per id below.
        final Map<PersonId, Boolean> chatNotificationSettings = _chatServiceInternalApiConnector.getChatEmailNotificationSettings(personIds);

        return getEmailNotificationSettingsByPersonIds(personIds, chatNotificationSettings);
    }

    private Map<PersonId, EmailNotificationSettingsBean> getEmailNotificationSettingsByPersonIds(final Set<PersonId> personIds,
                                                                                                 final Map<PersonId, Boolean> chatNotificationSettings) {
        final Map<PersonId, DBEmailNotificationSettings> settings = _personReadWriteDataService.getEmailNotificationSettingsByPersonIds(personIds);

        final ImmutableSetMultimap<PersonId, PersonRole> roles = _personRoleService.getPersonRoles(personIds);

        final Map<PersonId, EmailNotificationSettingsBean> resultMap = new HashMap<>();
        for (final PersonId pid : personIds) {
            // Persons without stored settings get defaults from the profile configuration, based
            // on their roles.
            final DBEmailNotificationSettings settingsFromCache = settings.get(pid);
            // A missing chat entry falls back to the default email notification flag, e.g. no chat
            // entry and a role default of true gives chat notifications true.
            final Boolean chatNotificationEnabled = chatNotificationSettings.get(pid);
            final DBEmailNotificationSettings defaultEmailNotificationSettings = createDefaultEmailNotificationSettings(pid, roles.get(pid));
            final EmailNotificationSettingsBean result = new EmailNotificationSettingsBean(
                    settingsFromCache == null ? defaultEmailNotificationSettings : settingsFromCache,
                    chatNotificationEnabled == null ? defaultEmailNotificationSettings.isEmailNotificationsActivated() : chatNotificationEnabled);

            final ImmutableSet<PersonRole> personRoles = roles.get(pid);
            // Whether the setting is shown depends only on the person's roles in the profile
            // configuration.
            result.setEmailNotificationsVisible(_profileConfig.emailNotificationConcernMeVisible(personRoles));
            resultMap.put(pid, result);
        }
        return resultMap;
    }

    private DBEmailNotificationSettings createDefaultEmailNotificationSettings(final PersonId personId, final Set<PersonRole> roles) {
        return new DBEmailNotificationSettings(personId, _profileConfig.emailNotificationConcernMeDefault(roles));
    }

    private boolean isLegalEmailNotificationModification(final DBEmailNotificationSettings newSettings,
                                                         final EmailNotificationSettingsBean oldSettings,
                                                         final Set<PersonRole> roles) {
        // Allowed when the flag stays unchanged, or when the setting is visible for these roles;
        // e.g. a hidden setting can be resubmitted unchanged but not switched.
        return newSettings.isEmailNotificationsActivated() == oldSettings.isEmailNotificationConcernMe()
                || _profileConfig.emailNotificationConcernMeVisible(roles);
    }

    @Override
    public void disableEmailNotificationsByOneClickUnsubscribeToken(final String token) {
        try {
            // The token decodes to an email and a notification type; a null result or an unknown
            // email ends the call without error.
            final var decoded = _mailService.decodeOneClickUnsubscribeToken(token);
            if (decoded == null) {
                return;
            }
            final DBPerson person = getPersonByEmail(decoded.getFirst());
            if (person == null) {
                return;
            }
            final PersonId personId = person.getId();
            EmailNotificationSettingsBean oldSettings = getEmailNotificationSettingsByPersonIds(ImmutableSet.of(personId)).get(personId);

            // Chat notifications are only disabled when they are currently enabled.
            if (decoded.getSecond().equals(MailService.MailNotificationType.CHATS) && oldSettings != null && oldSettings.isChatEmailNotificationEnabled()) {
                _chatServiceInternalApiConnector.disableChatEmailNotifications(personId);
            }

            // Notifications are disabled by saving a settings record with the flag set to false.
            if (decoded.getSecond().equals(MailService.MailNotificationType.NOTIFICATIONS) && oldSettings != null && oldSettings.isEmailNotificationConcernMe()) {
                _personReadWriteDataService.saveEmailNotificationSettings(new DBEmailNotificationSettings(personId, false));
            }
        } catch (IllegalArgumentException | IdParseException | JucoSecurityException e) {
            // don't care
        }
    }

    @Override
    public void saveEmailNotificationSettings(final DBEmailNotificationSettings settings,
                                              final boolean isChatEmailNotificationEnabled,
                                              final AuthorizationCheckContext authContext) {
        final PersonId personId = settings.getPersonId();
        // Checks the account-settings permission on the target profile before anything is read or
        // written.
        authContext.check(personId.asProfileId(), StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

        EmailNotificationSettingsBean oldSettings = getEmailNotificationSettingsByPersonIds(ImmutableSet.of(personId)).get(personId);

        // Missing old settings or a change to a hidden setting lead to PermissionDeniedException,
        // and nothing is saved.
        if (oldSettings != null && isLegalEmailNotificationModification(settings, oldSettings, _personRoleService.getPersonRoles(personId))) {
            // The chat service is only called when the chat flag actually changes.
            if (oldSettings.isChatEmailNotificationEnabled() != isChatEmailNotificationEnabled) {
                if (isChatEmailNotificationEnabled) {
                    _chatServiceInternalApiConnector.enableChatEmailNotifications(personId);
                } else {
                    _chatServiceInternalApiConnector.disableChatEmailNotifications(personId);
                }
            }
            _personReadWriteDataService.saveEmailNotificationSettings(settings);
        } else {
            throw new PermissionDeniedException("modification of a hidden setting is not allowed");
        }
    }

    @Override
    public @Nullable ProfileItem getProfileItemByPersonId(final @Nullable PersonId personId) {
        // A null id gives null without querying.
        if (personId == null) {
            return null;
        } else {
            return getProfileItemsByPersonIds(ImmutableSet.of(personId)).get(personId);
        }
    }

    @Override
    public ImmutableMap<PersonId, ProfileItem> getProfileItemsByPersonIds(final Set<PersonId> personIds) {
        // Returns an empty map for an empty or null set, before any query is made.
        if (CollectionUtil.isEmpty(personIds)) {
            return ImmutableMap.of();
        }
        final Map<PersonId, DBPerson> persons = getPersonsByIds(personIds);
        return getProfileItemsForPersons(persons);
    }

    @Override
    public ImmutableMap<PersonId, ProfileItem> getProfileItemsForPersons(final Map<PersonId, DBPerson> persons) {
        if (CollectionUtil.isEmpty(persons)) {
            return ImmutableMap.of();
        }
        // Roles are loaded once for all persons rather than per person.
        final ImmutableSetMultimap<PersonId, PersonRole> roles = _personRoleService.getPersonRoles(persons.keySet());
        // Keys come from each record's own id; toImmutableMap throws if two records share an id.
        return persons.values().stream().collect(ImmutableMap.toImmutableMap(DBPerson::getId, person -> {
            final PersonId key = person.getId();
            return new ProfileItem(person, roles.get(key));
        }));
    }

    @Override
    public void updateImage(final PersonId loginUserId, final String filename) {
        // The old record is read before the filename is written; the new state for the feed event
        // is a copy with the new image rather than a reload.
        DBPerson person = this.getPersonById(loginUserId);
        _personDAO.updateImage(loginUserId, filename);
        handlePersonUpdate(loginUserId);
        // If the person does not exist, the DAO update still runs but no feed event is posted.
        if (person != null) {
            DBPerson newPerson = new DBPerson(person);
            newPerson.setImage(filename);
            feedProfileChanged(person, newPerson);
        }
    }

    @Override
    public boolean isEmailNotificationEnabled(final PersonId userId) {
        final Map<PersonId, EmailNotificationSettingsBean> settings = getEmailNotificationSettingsByPersonIds(Sets.newHashSet(userId));
        final EmailNotificationSettingsBean emailNotificationSettings = settings.get(userId);
        // False when no settings entry exists for the user or the concern-me flag is off.
        return emailNotificationSettings != null && emailNotificationSettings.isEmailNotificationConcernMe();
    }

    @Override
    public ImmutableSet<PersonId> getEmailNotificationEnabledPersons(final Set<PersonId> userIds) {
        final Map<PersonId, EmailNotificationSettingsBean> settings = getEmailNotificationSettingsByPersonIds(userIds);

        // Keeps the ids whose settings entry exists and has the concern-me flag enabled.
        return userIds.stream()
                      .filter(new NullIsFalsePredicate<PersonId>() {

                          @Override
                          protected boolean applySafe(final PersonId input) {
                              final EmailNotificationSettingsBean emailNotificationSettings = settings.get(input);
                              return emailNotificationSettings != null && emailNotificationSettings.isEmailNotificationConcernMe();
                          }
                      })
                      .collect(ImmutableSet.toImmutableSet());
    }

    @Override
    public TimeZone getTimeZoneOfUserOrDefault(final @Nullable PersonId personId) {
        // Falls back to the configured default time zone when the id is null, the person is
        // missing or has no time zone set.
        if (personId != null) {
            final DBPerson person = getPersonById(personId);
            if (person != null) {
                final TimeZone timeZone = person.getTimeZone();
                if (timeZone != null) {
                    return timeZone;
                }
            }
        }
        return _settings.getDefaultTimeZone();
    }

    @Override
    public DBAccountSettings getAccountSettingsByPersonId(final PersonId personId) {
        return _personReadWriteDataService.getAccountSettingsByPersonId(personId);
    }

    @Override
    public void setPersonBlocked(final PersonId personId,
                                 final boolean block,
                                 final AuthorizationCheckContext authContext) {
        authContext.check(personId.asProfileId(), StaticAction.PERSON_BLOCK);
        // Writes the flag, then notifies; blocking also sends the report mail and logs out mobile
        // devices.
        _personReadWriteDataService.updatePersonBlocked(personId, block);
        notifyPersonBlocked(personId, block, new ImmediatelyFiringServerEventCollector(_eventBus));
    }

    @Override
    public String getAnnotatedName(final @Nullable DBPerson person) {
        // Uses the person's own language for the prefix text.
        return getAnnotatedNameWithLocale(person, person != null ? person.getLanguageId() : null);
    }

    @Override
    public String getAnnotatedNameWithLocale(final @Nullable DBPerson person, final @Nullable String locale) {
        if (person != null) {
            final ProfileConstants profileConstants = _i18nService.createProxy(ProfileConstants.class, locale);
            final String prefix;
            // Prefix order: blocked and deactivated first, then blocked alone, then deactivated
            // alone; e.g. a blocked active person gets the blocked text, a space and the full
            // name.
            if (person.isBlocked() && !person.isActive()) {
                prefix = profileConstants.deactivatedBlockedPerson() + " ";
            } else if (person.isBlocked()) {
                prefix = profileConstants.blockedPerson() + " ";
            } else if (!person.isActive()) {
                prefix = profileConstants.deactivatedPerson() + " ";
            } else {
                prefix = "";
            }
            return prefix + person.getFullName();
        }

        // A null person gives an empty string.
        return "";
    }

    @Override
    public AccountActivationResult activateAccount(final String activationCode) {
        final PersonId personId = _verificationCodeService.verifyUserActivationCode(activationCode);
        // The request tenant may be null, in which case the tenant comparison below is skipped.
        final TenantId requestTenantId = _currentRequest.getTenantId();
        if (personId == null) {
            return AccountActivationResult.ERROR;
        } else {
            final DBPerson person = getPersonById(personId);

            // Each failure maps to ERROR: unknown code, missing or deleted person, already active
            // person, or a tenant mismatch with the request.
            if (person == null || person.isDeleted()) {
                return AccountActivationResult.ERROR;
            } else if (person.isActive()) {
                return AccountActivationResult.ERROR;
            } else if (requestTenantId != null && !requestTenantId.equals(person.getTenantId())) {
                return AccountActivationResult.ERROR;
            } else {
                return activateAccountById(personId);
            }
        }
    }

    @Override
    public void acceptTerms(final PersonId userId, final String loginCode) {
        final PersonId personId = _verificationCodeService.verifyTemporaryLoginCode(loginCode);
        // Guava's Objects.equal is null-safe; the person from the login code must equal the given
        // user.
        if (personId != null && com.google.common.base.Objects.equal(userId, personId)) {
            final DBPerson person = getPersonByIdNotNull(personId);
            // Already accepted: logged and nothing is written.
            if (Boolean.TRUE.equals(person.getTermsAccepted())) {
                LOG.info("person {} has already accepted terms", personId);
                return;
            }
            person.setTermsAccepted(Boolean.TRUE);
            // Written directly through the data service, without validation, events or a feed
            // message.
            _personReadWriteDataService.updatePerson(person, null);
        } else {
            // Thrown for an invalid login code or a code that belongs to another user.
            throw new ServiceException("persons do not match");
        }
    }

    @Override
    public String generateLoginCode(final PersonId userId) {
        return _verificationCodeService.generateTemporaryLoginCodeForId(userId);
    }

    @Override
    public int getUsedUsersLicense() {
        return _personReadWriteDataService.getUsedUsersLicense();
    }

    @Override
    public int getActiveUserCount() {
        return _personReadWriteDataService.getActiveUserCount();
    }

    @Override
    public int getTotalUserCount() {
        return _personReadWriteDataService.getTotalUserCount();
    }

    @VisibleForTesting
    protected void setPersonValidator(final PersonValidator personValidator) {
        _personValidator = personValidator;

    }

}
