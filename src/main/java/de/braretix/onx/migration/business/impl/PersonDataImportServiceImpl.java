/*
 * Imports a single person from attribute maps supplied by a caller, after checking that the caller
 * may run profile imports. Each call builds a new PersonImportServiceImpl that has a
 * NonLockingImportProcessLockService. The importer gets a data provider for this one person, only
 * the optional flags that were given, and a list of post processors for roles, greeting mail and
 * user group memberships. It then runs for the tenant, and its statistics are returned.
 * ImportException is wrapped in ServiceException; other outcomes are only logged. Most injected
 * services are kept only to be passed into the per-call importer and post processors.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.PersonDataImportService;
import de.braretix.onx.migration.business.UserGroupMembershipsImportPublisher;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileWriteDataService;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PersonDataImportServiceImpl implements PersonDataImportService {

	private static final Logger LOG = LoggerFactory.getLogger(PersonDataImportServiceImpl.class);
	private final JCEventBus _eventBus;
	private final PersonService _personService;
	private final PersonRoleService _personRoleService;
	private final Clock _clock;
	private final ImportResultMailService _importResultMailService;
	private final PersonDAO _personDAO;
	private final LanguageDAO _languageDAO;
	private final MobileLogoutService _mobileLogoutService;
	private final PersonWriteDataService _personWriteDataService;
	private final PersonImportMappingDAO _personImportMappingDAO;
	private final Settings _settings;
	private final ProfileReadDataService _profileReadDataService;
	private final ProfileWriteDataService _profileWriteDataService;
	private final TransactionHelper _transactionHelper;
	private final PersonExternalIdPublisher _personExternalIdPublisher;
	private final ConfigFileService _configFileService;
	private final MailManager _mailManager;
	private final ServerUrlUtil _serverUrlUtil;
	private final RegistrationService _registrationService;
	private final InternalLinkService _internalLinkService;
	private final PasswordEncoder _passwordEncoder;
	private final UserGroupMembershipsImportPublisher _userGroupMembershipsImportPublisher;

	@Autowired
	public PersonDataImportServiceImpl(final JCEventBus jcEventBus, final PersonService personService,
			final PersonRoleService personRoleService, final Clock clock,
			final ImportResultMailService importResultMailService, final PersonDAO personDAO,
			final LanguageDAO languageDAO, final PersonWriteDataService personWriteDataService,
			final PersonImportMappingDAO personImportMappingDAO, final Settings settings,
			final ProfileReadDataService profileReadDataService, final ProfileWriteDataService profileWriteDataService,
			final TransactionHelper transactionHelper, final PersonExternalIdPublisher personExternalIdPublisher,
			final MobileLogoutService mobileLogoutService, final ConfigFileService configFileService,
			@Qualifier("mailManager") MailManager mailManager,
			final ServerUrlUtil serverUrlUtil,
			final RegistrationService registrationService,
			final InternalLinkService internalLinkService,
			final PasswordEncoder passwordEncoder,
			final UserGroupMembershipsImportPublisher userGroupMembershipsImportPublisher) {
		_personService = personService;
		_personRoleService = personRoleService;
		_clock = clock;
		_importResultMailService = importResultMailService;
		_personDAO = personDAO;
		_languageDAO = languageDAO;
		_personWriteDataService = personWriteDataService;
		_personImportMappingDAO = personImportMappingDAO;
		_settings = settings;
		_profileReadDataService = profileReadDataService;
		_profileWriteDataService = profileWriteDataService;
		_transactionHelper = transactionHelper;
		_personExternalIdPublisher = personExternalIdPublisher;
		_mobileLogoutService = mobileLogoutService;
		_eventBus = jcEventBus;
		_configFileService = configFileService;
		_mailManager = mailManager;
		_serverUrlUtil = serverUrlUtil;
		_registrationService = registrationService;
		_internalLinkService = internalLinkService;
		_passwordEncoder = passwordEncoder;
		_userGroupMembershipsImportPublisher = userGroupMembershipsImportPublisher;
	}

	@Override
	public ImportStatistics importPerson(final String externalId, final TenantId tenantId,
			final Map<String, String> staticAttributes, final ListMultimap<String, String> dynamicAttributes,
			final ImmutableSet<String> roles, final Boolean replaceExistingRoles, final Boolean termsAccepted,
			final Boolean sendMailToNewUser, final Boolean activateNewUser, final Boolean reimportDeletedUser,
			final PersonImportServiceImpl.PersonImportMode importMode, final Boolean blockUser,
			final List<UserGroupId> addedUserGroupMemberships, final List<UserGroupId> removedUserGroupMemberships,
			final AuthorizationCheckContext authContext) throws ServiceException {
		// The authorization check runs before any importer is built or any person data is touched.
		authContext.check(StaticAction.PROFILE_IMPORT);

		// A new importer per call keeps one request's data provider, flags and post processors
		// apart from other calls; only the injected services are shared.
		PersonImportServiceImpl<GenericPersonImportModel> personImportService = createPersonImporter();
		initPersonImporter(externalId, tenantId, staticAttributes, dynamicAttributes, roles, replaceExistingRoles,
				personImportService, termsAccepted, sendMailToNewUser, activateNewUser, reimportDeletedUser, importMode,
				blockUser, addedUserGroupMemberships, removedUserGroupMemberships);

		final ImportStatistics statistics;
		try {
			// importPersons runs through the lock service passed in createPersonImporter, and the
			// settings carry only the tenant.
			statistics = personImportService.importPersons(new ImportSettings(tenantId));
		} catch (ImportException e) {
			final String message = "Import failed for person with externalID: " + externalId;
			// The checked ImportException is wrapped together with the external id, so callers
			// deal only with ServiceException.
			throw new ServiceException(message, e);
		}

		// Failed wins over skipped in the log text: with 1 failed and 1 skipped the message says
		// failed. In the other branch any insert logs inserted, and all other cases, including all
		// counts zero, log updated.
		if (statistics.getFailedCount() > 0 || statistics.getSkippedCount() > 0) {
			LOG.info("Import " + (statistics.getFailedCount() > 0 ? "failed" : "skipped") + " for person with externalID: "
					+ externalId);
		} else {
			LOG.info("Import successfully " + (statistics.getInsertCount() > 0 ? "inserted" : "updated")
					+ " person with externalID: " + externalId);
		}

		// Statistics are returned whatever the outcome, so callers must read the failed and
		// skipped counts themselves.
		return statistics;
	}

	@Nonnull
	private PersonImportServiceImpl<GenericPersonImportModel> createPersonImporter() {
		// Each importer gets its own NonLockingImportProcessLockService. The mail, registration
		// and role services are not passed here; they go into the post processors built in
		// initPersonImporter.
		return new PersonImportServiceImpl<GenericPersonImportModel>(_personService, _eventBus, _clock,
				_importResultMailService, _personDAO, _languageDAO, _personWriteDataService, _personImportMappingDAO,
				_settings, _profileReadDataService, _profileWriteDataService, _transactionHelper,
				_personExternalIdPublisher, _mobileLogoutService, _passwordEncoder, new NonLockingImportProcessLockService());
	}

	private void initPersonImporter(final String externalId, final TenantId tenantId,
			final Map<String, String> staticAttributes, final ListMultimap<String, String> dynamicAttributes,
			final ImmutableSet<String> roles, final Boolean replaceExistingRoles,
			final PersonImportServiceImpl<GenericPersonImportModel> personImportService,
			@Nullable final Boolean termsAccepted, @Nullable final Boolean sendMailToNewUser,
			@Nullable final Boolean activateNewUser, @Nullable final Boolean reimportDeletedUser,
			@Nullable final PersonImportServiceImpl.PersonImportMode importMode, @Nullable final Boolean blockUser,
			final List<UserGroupId> addedUserGroupMemberships, final List<UserGroupId> removedUserGroupMemberships) {
		// This provider holds the one person's id, tenant, attributes, roles, block flag and
		// membership changes, and it is the importer's only data source for the run.
		personImportService.setImportDataProvider(new GenericPersonImportDataProvider(externalId, tenantId,
				staticAttributes, dynamicAttributes, roles, blockUser, addedUserGroupMemberships, removedUserGroupMemberships));

		// Each flag is set only when given, so a null leaves the importer's own default in place;
		// the same holds for the three checks below.
		if (termsAccepted != null) {
			personImportService.setAcceptTermsForNewUser(termsAccepted);
		}

		if (activateNewUser != null) {
			personImportService.setActivateNewUser(activateNewUser);
		}

		if (reimportDeletedUser != null) {
			personImportService.setReimportDeletedUsers(reimportDeletedUser);
		}

		if (importMode != null) {
			personImportService.setImportMode(importMode);
		}

		// merge the list of roles with the flag for existing roles
		final List<StaticRoleImportPostProcessor<GenericPersonImportModel>> rolePostProcessors
				= createRolePostProcessors(roles, replaceExistingRoles);

		// Holds one greeting processor only when sendMailToNewUser is true; null and false both
		// give an empty list.
		final List<NewUserGreetingImportPostProcessor> greetingPostProcessors = createGreetingPostProcessors(sendMailToNewUser);

		// Processors are listed as role processors first, then the greeting processor, then the
		// group membership processor. The membership processor is added on every call, even when
		// both membership lists are empty.
		List<? extends ImportPostProcessor<? super GenericPersonImportModel>> postProcessors = ImmutableList.
				<ImportPostProcessor<? super GenericPersonImportModel>> builder()
				.addAll(rolePostProcessors)
				.addAll(greetingPostProcessors)
				.add(new UserGroupMembershipsImportPostProcessor(_userGroupMembershipsImportPublisher))
				.build();
		// Replaces the importer's post processor list with this request-specific list.
		personImportService.setImportPostProcessorList(postProcessors);
	}

	@Nonnull
	private List<NewUserGreetingImportPostProcessor> createGreetingPostProcessors(@Nullable final Boolean sendMailToNewUser) {
		// The null check comes first because unboxing a null Boolean would throw.
		if (sendMailToNewUser != null && sendMailToNewUser) {
			return ImmutableList.of(new NewUserGreetingImportPostProcessor(_mailManager,
					_serverUrlUtil,
					_registrationService,
					_internalLinkService));
		}

		return ImmutableList.of();
	}

	@Nonnull
	private List<StaticRoleImportPostProcessor<GenericPersonImportModel>> createRolePostProcessors(final Set<String> roles,
			final Boolean replaceExistingRole) {
		// No role processor is built only when the role set is empty and no replace flag was
		// given. An empty set with replaceExistingRole true still yields a processor with override
		// set.
		if (roles.isEmpty() && (replaceExistingRole == null)) {
			return ImmutableList.of();
		}

		final StaticRoleImportPostProcessor<GenericPersonImportModel> staticRoleImportPostProcessor = new StaticRoleImportPostProcessor<GenericPersonImportModel>(
				_personRoleService, _configFileService, _settings);
		// The roles set is used here only for the empty check; the processor gets its role data
		// through a GenericRoleImportDataProvider.
		staticRoleImportPostProcessor.setImportDataProvider(new GenericRoleImportDataProvider());
		// Without a flag the processor keeps its own override default.
		if (replaceExistingRole != null) {
			staticRoleImportPostProcessor.setOverrideExisting(replaceExistingRole);
		}
		return ImmutableList.of(staticRoleImportPostProcessor);
	}
}
