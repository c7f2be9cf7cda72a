package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.mapper.PersonFieldsMapper;
import de.braretix.onx.migration.business.mapper.commands.SetCommand;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.person.business.events.PersonDataChangedEventByImport;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileWriteDataService;
import de.braretix.onx.profile.business.events.ProfileAttributesChangedEvent;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.security.service.MobileLogoutService;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;
import org.joda.time.DateTime;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.util.Assert;

/**
 * Imports persons from a pluggable data provider. It matches them to existing persons, then
 * inserts or updates them and fires change events according to the import mode.
 */
public class PersonImportServiceImpl<M extends PersonImportModel<String>>
		extends AbstractImportServiceImpl<M>
		implements PersonImportService, InitializingBean
{
	// source of randomness for generated initial passwords
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();

	// marker for a mapped internal id whose person record does not exist
	private static final DBPerson MISSING_PERSON = new DBPerson();

	private final PersonDAO _personDAO;
	private final LanguageDAO _langDAO;
	private final PersonWriteDataService _personWriteDataService;
	private final PersonImportMappingDAO _personImportMappingDAO;
	private final Settings _settings;
	private final ProfileReadDataService _profileReadDataService;
	private final ProfileWriteDataService _profileWriteDataService;
	private final TransactionHelper _transactionHelper;
	private final PersonExternalIdPublisher _personExternalIdPublisher;
	private final MobileLogoutService _mobileLogoutService;
	private final PasswordEncoder _passwordEncoder;

	private PersonImportDataProvider<M> _dataProvider;

	@SuppressWarnings("PMD.AvoidUsingShortType")
	public enum PersonImportMode
	{
		/**
		 * Inserts person and user data for non-existing persons including
		 * single-value fields. Existing persons must not be modified.
		 */
		INSERT_ATTRIBUTES_ONLY,
		/**
		 * Updates or inserts person or user data for the person including
		 * single-value fields. All attributes with a non-blank value are
		 * updated.
		 */
		UPDATE_NON_EMPTY_ATTRIBUTES,
		/**
		 * Updates or inserts person or user data for the person including
		 * single-value fields. All existing attributes are updated even for a
		 * blank value.
		 */
		DELETE_ATTRIBUTES
	}

	public interface PersonImportDataProvider<M extends PersonImportModel<?>>
	{
		/**
		 * Gets an iterable of lists of import models to import.
		 * 
		 * @param settings
		 *            the import settings to use
		 * @param statistics
		 *            the statistics about the import process. May be used to
		 *            store information about the fetching process
		 * @return
		 *            the list of models to import
		 * @throws ImportException
		 *             if an error occurs
		 */
		Iterable<List<M>> getImportModels(
			final ImportSettings settings,
			final ImportStatistics statistics
			) throws ImportException;

		/**
		 * Returns the set of supported field names. Only the field names defined here and returned by 
		 * {@link PersonImportModel#getPreProcessedFieldNames()} are taken into account during importing.
		 * 
		 * @return set of all field names provided by the underlying import
		 *         data. Garanteed to be not {@code null}
		 * @throws ImportException
		 * 		when import error occurs
		 */
		Set<String> getImportedFieldNames() throws ImportException;

		/**
		 * Returns the import method to be stored for the newly imported person.
		 */
		ImportMethod getImportMethod();

	}

	public interface WithFieldMappingFile {
	  void setFieldsMappingFile(String importFieldMappingFile);
	  String getFieldsMappingFile();
	}

	/**
	 * Defaults: full synchronisation, new users active, terms not accepted, deleted users
	 * re-imported, source modify dates not checked.
	 */
	private PersonImportMode _personImportMode = PersonImportMode.DELETE_ATTRIBUTES;
	private boolean _activateNewUser = true;
	private boolean _acceptTermsForNewUser = false;
	private boolean _reimportDeletedUsers = true;
	private boolean _updateModifyDate = false;
	private String _modifyDateFieldName = "modifyTimestamp";
	private String _modifyDateFormat = "yyyyMMddHHmmssZ";
	private boolean _checkImportSourceModifyDate = false;

	/**
	 * Creates a new person import service.
	 * 
	 * @param personService
	 *            service for accessing persons
	 * @param eventBus
	 *            the event bus
	 * @param clock
	 *            the clock
	 * @param importResultMailService
	 *            the service to send import result mails
	 * @param personDAO
	 *            dao to access person data
	 * @param personWriteDataService
	 *            person data writing service
	 * @param languageDAO
	 *            dao for language data
	 * @param personImportMappingDAO
	 *            external id to internal id mapping
	 * @param settings
	 *            the settings
	 * @param profileReadDataService
	 *            service to read profile data
	 * @param profileWriteDataService
	 *            service to write profile data
	 * @param transactionHelper
	 *            utility for building transactions
	 * @param personExternalIdPublisher
	 * 			publisher of external ids
	 * @param mobileLogoutService
	 *            service to force mobile clients to logout person
	 * @param passwordEncoder
	 *            service to encode passwords
	 * @param importProcessLockService
	 *            the import process lock
	 */
	@SuppressWarnings("PMD.ExcessiveParameterList")
	@Autowired
	public PersonImportServiceImpl(
		final PersonService personService,
		final JCEventBus eventBus,
		final Clock clock,
		final ImportResultMailService importResultMailService,
		final PersonDAO personDAO,
		final LanguageDAO languageDAO,
		final PersonWriteDataService personWriteDataService,
		final PersonImportMappingDAO personImportMappingDAO,
		final Settings settings,
		final ProfileReadDataService profileReadDataService,
		final ProfileWriteDataService profileWriteDataService,
		final TransactionHelper transactionHelper,
		final PersonExternalIdPublisher personExternalIdPublisher,
		final MobileLogoutService mobileLogoutService,
		final PasswordEncoder passwordEncoder,
		final ImportProcessLockService importProcessLockService)
	{
		super(personService, eventBus, clock, importResultMailService, importProcessLockService);
		_personDAO = personDAO;
		_langDAO = languageDAO;
		_personWriteDataService = personWriteDataService;
		_personImportMappingDAO = personImportMappingDAO;
		_settings = settings;
		_profileReadDataService = profileReadDataService;
		_profileWriteDataService = profileWriteDataService;
		_transactionHelper = transactionHelper;
		_personExternalIdPublisher = personExternalIdPublisher;
		_mobileLogoutService = mobileLogoutService;
		_passwordEncoder = passwordEncoder;
	}

	/**
	 * Sets the field name for the date of the last modification of the person in the import source.
	 * 
	 * @param fieldName
	 *            a import field name
	 */
	public void setModifyDateFieldName(final String fieldName)
	{
		_modifyDateFieldName = fieldName;
	}

	/**
	 * Sets the format of the date of the last modification of the person in the import source.
	 * 
	 * @param format
	 *            a date format pattern
	 */
	public void setModifyDateFormat(final String format)
	{
		_modifyDateFormat = format;
	}

	/**
	 * Enables checking of the last modify date of a person in the import source and skipping of the
	 * person if the date stored in the modify date field is not after the stored
	 * import date.
	 * 
	 * @param checkImportSourceModifyDate
	 *            if {@code true} the modify date is checked, if the modify date field is
	 *            set in the source
	 */
	public void setCheckImportSourceModifyDate(final boolean checkImportSourceModifyDate)
	{
		_checkImportSourceModifyDate = checkImportSourceModifyDate;
	}

	/**
	 * Sets the person import mode.
	 * 
	 * @see PersonImportMode
	 * @param personImportMode
	 *            the import mode to use
	 */
	public void setImportMode(final PersonImportMode personImportMode)
	{
		_personImportMode = personImportMode;
	}

	/**
	 * Enables or disables activation of a new person after the import of a new
	 * person.
	 * 
	 * @param activateNewUser
	 *            if {@code true}, users imported for the first time will be
	 *            activated automatically
	 */
	public void setActivateNewUser(final boolean activateNewUser)
	{
		_activateNewUser = activateNewUser;
	}

	/**
	 * Enables or disables setting of terms accepted for a new person after the import of a new
	 * person.
	 * 
	 * @param acceptTermsForNewUser
	 *            if {@code true}, users imported for the first time will have terms accepted
	 *            automatically
	 */
	public void setAcceptTermsForNewUser(final boolean acceptTermsForNewUser)
	{
		_acceptTermsForNewUser = acceptTermsForNewUser;
	}

	/**
	 * Sets the data provider to use.
	 * 
	 * @param dataProvider
	 *            the data provider
	 */
	public void setImportDataProvider(final PersonImportDataProvider<M> dataProvider)
	{
		_dataProvider = dataProvider;
	}

	@Override
	public void afterPropertiesSet() throws Exception
	{
		// Without a data provider the bean fails at initialisation instead of at the first import.
		Assert.notNull(_dataProvider, "Property 'dataProvider' is required.");
	}

	public void setReimportDeletedUsers(final boolean reimportDeletedUsers)
	{
		_reimportDeletedUsers = reimportDeletedUsers;
	}

	public void setUpdateModifyDate(final boolean updateModifyDate)
	{
		_updateModifyDate = updateModifyDate;
	}
	
	@Override
	protected void initBeforeImport()
	{
		//Do nothing
	}
	
	@Override
	protected void cleanUpAfterImport()
	{
		//Do nothing
	}

	@Override
	public boolean isEnabled()
	{
		return _settings.isImportPersonsEnabled();
	}

	@Override
	protected Iterable<List<M>> getImportModels(
		final ImportSettings settings,
		final ImportStatistics statistics) throws ImportException
	{
		return _dataProvider.getImportModels(settings, statistics);
	}

	@Override
	public ImportStatistics importPersons(final ImportSettings settings) throws ImportException
	{

		// The whole import runs through the lock service's acquireAndExecute.
		return _importProcessLockService.acquireAndExecute(() -> doImport(settings));

	}

	protected void setImportedValues(
		final PersonImportModel<?> importModel,
		final Set<String> importedFieldNames)
	{
		// The mapper and its dynamic attribute commands are rebuilt on every call, from the
		// attribute configuration current at that time.
		final PersonFieldsMapper mapper = new PersonFieldsMapper(this._passwordEncoder);
		mapper.addDynamicAttributeCommands(this._profileReadDataService.getAttributesConfiguration());

		for (final String personField : importedFieldNames)
		{
			final SetCommand<PersonImportModel<?>> command = mapper.getCommand(personField);
			// Imported fields with no matching command are ignored.
			if (command != null)
			{
				final List<Object> values = importModel.getImportedValues().get(personField);
				if (IMPORT_LOG.isDebugEnabled())
				{
					IMPORT_LOG.debug(
						"Setting {} with values: {} of person {} in tenant {}",
						personField,
						values,
						importModel.getExternalId(),
						importModel.getTenantId());
				}
				command.set(importModel, values, new SetCommand.ParameterAccessor() {
					
					@Override
					public @Nullable String getParameter(final String parameterName) {
						return importModel.getFieldParameter(personField, parameterName);
					}
					
					@Override
					public boolean synchronize() {
						// Only DELETE_ATTRIBUTES asks commands to synchronize, which per the
						// mode's contract lets blank values overwrite existing attributes.
						return _personImportMode == PersonImportMode.DELETE_ATTRIBUTES;
					}
				});
			}
		}
	}

	@Override
	protected List<M> processBatch(final List<? extends M> importModels, final ImportStatistics statistics, final ImportUpdateEventCollector eventCollector) throws ImportException
	{
		// One start time for the whole batch, so every person without a source modify date gets
		// the same import date.
		final DateTime importStartTime = _clock.now();
		
		List<M> toPostProcess = Lists.newArrayList();
	
		final Set<String> importedFieldNames = _dataProvider.getImportedFieldNames();
		for (M importResult : importModels) 
		{
			try 
			{
				final Collection<String> preProcessedFieldNames = importResult.getPreProcessedFieldNames();
				// Field names are the provider's fields plus this model's pre-processed ones.
				// ImmutableSet drops duplicates, so no field is applied twice.
				final Set<String> fieldNames = ImmutableSet.copyOf(Iterables.concat(importedFieldNames, preProcessedFieldNames));
				M importedModel = processImportModel(importResult, fieldNames, statistics, eventCollector, importStartTime);
				if (importedModel != null) 
				{
					toPostProcess.add(importedModel);
				}
			} 
			catch (final RuntimeException ex) 
			{
				IMPORT_LOG.error("Import of {} in tenant {} failed", importResult.getExternalId(), importResult.getTenantId(), ex);
				statistics.incFailed(ImportStatistics.ImportErrorType.EXCEPTION, importResult.getImportedEmail());
			}
		}		
		return toPostProcess;
	}
	
	/**
	 * Single-model variant. It reads its own clock time and field names instead of sharing a
	 * batch's.
	 */
	protected @Nullable M processImportModel(final M importResult, final ImportStatistics statistics, final ImportUpdateEventCollector eventCollector) throws ImportException {
		final DateTime importStartTime = _clock.now();
		final Set<String> importedFieldNames = _dataProvider.getImportedFieldNames();
		final Collection<String> preProcessedFieldNames = importResult.getPreProcessedFieldNames();
		final Set<String> fieldNames = ImmutableSet.copyOf(Iterables.concat(importedFieldNames, preProcessedFieldNames));
		return processImportModel(importResult, fieldNames, statistics, eventCollector, importStartTime);
	}

	private @Nullable M processImportModel(final M importResult, final Set<String> importedFieldNames, final ImportStatistics statistics, final ImportUpdateEventCollector eventCollector, final DateTime importStartTime) {
		String importedEmail = importResult.getImportedEmail();
		try
		{

			DBPerson person = determineDBPerson(importResult, statistics);
			if (person == MISSING_PERSON)
			{
				// already counted as failed in determineDBPerson
				return null;
			}

			// Decide how to handle DELETED users
			if (person != null && person.isDeleted())
			{
				if (!_reimportDeletedUsers)
				{

					IMPORT_LOG.info("Person {} is deleted in tenant {}. Skipping this person.", importedEmail, importResult.getTenantId());
					statistics.incSkipped(ImportStatistics.ImportErrorType.DELETED_IN_JUST, importedEmail);
					return null;
				}
				
				// A deleted person is re-imported as a new record, so the old external id mapping
				// is removed first. Without this the external id would still point at the deleted
				// person id.
				_personImportMappingDAO.removeIdMapping(person.getId());
				_personExternalIdPublisher.deleteMapping(person.getId());
				
			}

			// For a deleted person wasActive is false, so a re-import that ends up active fires an
			// activated event.
			boolean wasActive = person != null && !person.isDeleted() && person.isActive();
			boolean wasBlocked = person != null && person.isBlocked();
			Date lastImportDate = person == null ? null : _personImportMappingDAO.getImportDate(person.getId());

			// Deleted persons count as new: a fresh DBPerson is inserted and the deleted record is
			// left as it is.
			boolean isNewPerson = (person == null) || person.isDeleted();
			if (isNewPerson)
			{
				person = new DBPerson();
			}
			// setImportedValues and validate both work on importResult.getPerson(), so the person
			// must be attached first.
			importResult.setPerson(person);

			final boolean updateAllowed = _personImportMode != PersonImportMode.INSERT_ATTRIBUTES_ONLY;

			// In INSERT_ATTRIBUTES_ONLY mode an existing person is counted as skipped and left
			// unchanged. It is still returned with isNew false, so it is post-processed.
			if ((isNewPerson || updateAllowed))
			{
				setImportedValues(importResult, importedFieldNames);

				DBPerson importedPerson = importResult.getPerson();
				// Runs after the values are set, because it checks the resulting person. It can
				// also change that person by replacing an unknown or missing language with the
				// default.
				final boolean validate = validate(importedPerson, importResult.getExternalId(), importResult.getTenantId(), statistics);
				if (!validate)
				{
					//validation errors are logged inside validate and the statistics are incremented
					return null;
				}

				// The values read before the update (activity, blocked state, last import date)
				// are passed in so changes can be detected after the write.
				doImport(importResult, statistics, eventCollector, importStartTime, wasActive, wasBlocked, lastImportDate, isNewPerson);
			}
			else
			{
				statistics.incSkipped();
			}

			importResult.setNew(isNewPerson);
			return importResult;
		}
		catch (final ServiceException | DAOException ex)
		{
			IMPORT_LOG.error("Error occurred while importing person {} into tenant {}", importedEmail, importResult.getTenantId(), ex);
			statistics.incFailed(ImportStatistics.ImportErrorType.EXCEPTION, importedEmail);
			return null;
		}
	}

	private void doImport(final PersonImportModel<String> importResult, final ImportStatistics statistics, final ImportUpdateEventCollector eventCollector, final DateTime importStartTime, final boolean wasActive, final boolean wasBlocked, final @Nullable Date lastImportDate, final boolean isNewPerson)
	{
		// Do we check modify date and the date stored in the source for
		// this person is known and has not been modified?
		final DateTime modifyDate = importResult.accept(new DatePersonImportModelVisitor(_modifyDateFieldName, _modifyDateFormat));

		// A person is skipped only when all three hold: the check is enabled, an earlier import
		// date is stored, and the source has a modify date that is not after it. Equal dates also
		// skip, e.g. stored 10:00 and source 10:00. A skipped model is still returned to the
		// caller, but no events are fired.
		if (_checkImportSourceModifyDate && lastImportDate != null && modifyDate != null && !modifyDate.isAfter(new DateTime(lastImportDate)))
		{

			statistics.incSkipped();
		}
		else
		{
			DBPerson person = importResult.getPerson();
			if (isNewPerson)
			{
				// This date is stored with the id mapping and is what the next run compares
				// against. Without a source modify date the batch start time is used.
				insertNewPerson(importResult, modifyDate == null ? importStartTime : modifyDate);
				statistics.incInserted();
			}
			else
			{
				updatePerson(importResult, person.getId(), modifyDate == null ? importStartTime : modifyDate);
				statistics.incUpdated();
			}
			// Events are collected only when the person was actually inserted or updated.
			fireUpdateEvents(wasActive, wasBlocked, person, eventCollector);
			 
		}
	}

	private void fireUpdateEvents(final boolean wasActive, final boolean wasBlocked, final DBPerson person, final ImportUpdateEventCollector eventCollector)
	{
		final PersonId personId = person.getId();
		boolean isActive = person.isActive();
		boolean isBlocked = person.isBlocked();
		
		/* Fire the corresponding events */
		eventCollector.add(new PersonDataChangedEventByImport(personId));
		eventCollector.add(new ProfileAttributesChangedEvent(personId));
		// Activation events fire only on a change. A new person starts as not active, so
		// activating a new user fires an activated event.
		if (wasActive != isActive)
		{
			if (isActive)
			{
				_personService.notifyPersonActivated(personId, eventCollector);
			}
			else
			{
				_personService.notifyPersonDeactivated(personId, eventCollector);
			}
		}
		// Blocked notification fires only when the blocked flag changed.
		if (wasBlocked != isBlocked)
		{
			_personService.notifyPersonBlocked(personId, isBlocked, eventCollector);
		}
	}

	private @Nullable DBPerson determineDBPerson(final PersonImportModel<String> importResult, final ImportStatistics statistics)
	{
		final String externalId = importResult.getExternalId();
		final String fallbackExternalId = importResult.getFallbackExternalId();
		final TenantId tenantId = importResult.getTenantId();
		
		// Determine whether the user does exist
		PersonId dbPersonId = _personImportMappingDAO.getInternalId(externalId, tenantId);
		// Lookup order is external id, then fallback external id, then email within the tenant.
		// The first hit wins.
		if (dbPersonId == null && fallbackExternalId != null)
		{
			dbPersonId = _personImportMappingDAO.getInternalId(fallbackExternalId, tenantId);
		}

		// try to find the person by email
		final String importedEmail = importResult.getImportedEmail();
		if (dbPersonId == null && importedEmail != null)
		{
			dbPersonId = _personDAO.getPersonIdByEmailAndTenant(importedEmail, tenantId);
			if (dbPersonId != null)
			{
				IMPORT_LOG.info("Using email to map imported person with external id {} to person.id {} in tenant {}", externalId, dbPersonId, tenantId);
			}
		}

		if (dbPersonId == null)
		{
			return null;
		}
		DBPerson person = _personDAO.getPersonsByIds(ImmutableSet.of(dbPersonId)).get(dbPersonId);
		// A mapped id with no stored person is counted as a failure, and a marker is returned so
		// the person is skipped.
		if (person == null)
		{
			IMPORT_LOG.error("The person {} in tenant {} has a not existing internal id assigned: {}. Person will not be imported.", externalId, tenantId, dbPersonId);
			statistics.incFailed(ImportStatistics.ImportErrorType.INVALID_INTERNAL_ID, externalId);
			return MISSING_PERSON;
		}
		return person;
	}

	/**
	 * Checks whether the person could be imported and logs failures.
	 * 
	 * @param importedPerson
	 *            the person to import
	 * @param externalId
	 *            the external id of the person
	 * @param tenantId
	 *            the tenant
	 * @param statistics
	 *            the statistics
	 * @return {@code true}, iff the person could be imported
	 */
	@SuppressWarnings("PMD.UseCollectionIsEmpty")
	private boolean validate(final DBPerson importedPerson, final String externalId, final TenantId tenantId, final ImportStatistics statistics)
	{
		final String email = importedPerson.getEmail();
		// Checks run in order email, first name, last name. The first missing one decides the
		// error type, and later checks are not run.
		if (email == null)
		{
			IMPORT_LOG.warn("The person {} (external id {}, tenant {}) could not be imported, since they have no email address assigned.", importedPerson.getFullName(), externalId, tenantId);
			statistics.incFailed(ImportStatistics.ImportErrorType.MISSING_EMAIL, externalId);
			return false;
		}
		final String firstname = importedPerson.getFirstName();
		if (firstname == null)
		{
			IMPORT_LOG.warn("The person with email {} (external id {}, tenant {}) could not be imported, since they have no firstname assigned.", email, externalId, tenantId);
			statistics.incFailed(ImportStatistics.ImportErrorType.MISSING_FIRSTNAME, externalId);
			return false;
		}
		final String lastname = importedPerson.getLastName();
		if (lastname == null)
		{
			IMPORT_LOG.warn("The person with email {} (external id {}, tenant {}) could not be imported, since they have no lastname assigned.", email, externalId, tenantId);
			statistics.incFailed(ImportStatistics.ImportErrorType.MISSING_LASTNAME, externalId);
			return false;
		}
		final String importedLanguage = importedPerson.getLanguageId();
		// An unknown or missing language does not fail the import. It is replaced by the
		// configured default.
		if (importedLanguage == null || _langDAO.getById(importedLanguage) == null)
		{
			if (importedLanguage != null)
			{
				IMPORT_LOG.warn("lang field has an invalid value: {}. Setting to system default.", importedLanguage);
			}
			importedPerson.setLanguageId(_settings.defaultLanguage());
		}
		
		final PersonId personId = importedPerson.getId();
		// Only a person with an id, which new DBPersons lack, is checked against the stored
		// record. The tenant of an existing person can never change through import.
		if (personId != null)
		{
			final DBPerson existingPerson = _personService.getPersonById(personId);
			if (existingPerson == null)
			{
				IMPORT_LOG.error("The person {} in tenant {} has an existing internal id assigned {}, but was not found in the database.", externalId, tenantId, personId);
				statistics.incFailed(ImportStatistics.ImportErrorType.INVALID_INTERNAL_ID, externalId);
				return false;
			}
			if (!tenantId.equals(existingPerson.getTenantId()))
			{
				IMPORT_LOG.warn("The person with email {} (external id {}) could not be imported, since the imported tenant ({}) does not match the existing one ({}). Switching the tenant is not possible.", email, externalId, tenantId, existingPerson.getTenantId());
				statistics.incFailed(ImportStatistics.ImportErrorType.INVALID_TENANT_ID, externalId);
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets mandatory fields to default values, if they were not set by the
	 * import source already. All fields not set during the import are set to
	 * the default value.
	 * 
	 * @param importResult
	 *            imported data
	 */
	@SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
	private void setDefaultMandatoryValuesIfEmpty(final PersonImportModel<String> importResult) {
		final DBPerson person = importResult.getPerson();
		// active
		if (importResult.isActive() == null)
		{
			// Defaults are applied only to values the import left unset. Active is set on the
			// import model, the other values on the person.
			importResult.setActive(_activateNewUser);
		}
		// termsAccepted
		if (person.getTermsAccepted() == null)
		{
			person.setTermsAccepted(_acceptTermsForNewUser);
		}
		// blocked
		if (importResult.isBlocked() == null)
		{
			person.setBlocked(Boolean.FALSE);
		}
		// UID
		if (person.getUid() == null)
		{
			person.setUid(UUID.randomUUID());
		}
		// password hash: none set -> generate one
		final String saltedPasswordHash = person.getPasswordHash();
		// A password is generated only when the import set no hash. It has 12 random letters and
		// digits drawn from SECURE_RANDOM. The plain value is kept on the model next to the stored
		// hash.
		if (saltedPasswordHash == null) {
			final String plainPassword = RandomStringUtils.random(12, 0, 0, true, true, null, SECURE_RANDOM);
			person.setPasswordHash(_passwordEncoder.encode(plainPassword));
			importResult.setPlainPassword(plainPassword);
		}
	}

	private void insertNewPerson(
		final PersonImportModel<String> importResult,
		final DateTime modifyDate
		)
	{
		// Defaults are filled in only for new persons, before the transaction starts.
		setDefaultMandatoryValuesIfEmpty(importResult);
		DBPerson importedPerson = importResult.getPerson();
		// Insert, tenant membership, id mapping, external id publishing and profile attributes run
		// in one transaction.
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult()
		{
			@Override
			@SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
			protected void doInTransactionWithoutResult(
				final TransactionStatus status)
			{
				final TenantId tenantId = importResult.getTenantId();
				importedPerson.setTenantId(tenantId);

				// insert new person
				final PersonId importedPersonId = _personWriteDataService.insertPerson(importedPerson, _clock.now());
				// The generated id is written back to the person, because fireUpdateEvents later
				// reads it from the same object.
				importedPerson.setId(importedPersonId);

				/* publish new tenant membership */
				_personService.publishTenantMembership(importedPersonId, tenantId);

				// store id mapping
				_personImportMappingDAO.insertIdMapping(
					importedPersonId,
					importResult.getExternalId(),
					modifyDate.toDate(),
					_dataProvider.getImportMethod(), tenantId
					);

				_personExternalIdPublisher.publishMapping(
					importedPersonId,
					importResult.getExternalId(),
					tenantId);
												
				if (IMPORT_LOG.isInfoEnabled())
				{
					IMPORT_LOG.info("Imported new person ({}) with personId {}", importResult.getExternalId(), importedPersonId);
				}

				mergeProfileAttributes(importResult, importedPersonId);
			}
		});
	}

	private void updatePerson(
		final PersonImportModel<String> importResult,
		final PersonId dbPersonId,
		final DateTime modifyDate
		)
	{

		DBPerson importedPerson = importResult.getPerson();
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult()
		{
			@Override
			protected void doInTransactionWithoutResult(
					final TransactionStatus status)
			{
				// The person's modify date is passed only if _updateModifyDate is set; otherwise
				// null is passed.
				_personWriteDataService.updatePerson(importedPerson, _updateModifyDate ? modifyDate : null);
				PersonImportService.IMPORT_LOG.info("Updated profile data of {}", importedPerson.getId());

				mergeProfileAttributes(importResult, dbPersonId);
				// The mapping is removed and re-inserted, so the stored import date becomes this
				// run's modify date.
				_personImportMappingDAO.removeIdMapping(dbPersonId);
				_personImportMappingDAO.insertIdMapping(
					dbPersonId,
					importResult.getExternalId(),
					modifyDate.toDate(),
					_dataProvider.getImportMethod(), importResult.getTenantId());
				_personExternalIdPublisher.publishMapping(
					dbPersonId,
					importResult.getExternalId(),
					importResult.getTenantId());
			}
		});
		// Runs after the transaction. A logout failure is only logged, so the committed update is
		// kept.
		if (!importedPerson.canLogin())
		{
			try {
				// logout person from mobile device.
				_mobileLogoutService.logoutFromMobileDevices(dbPersonId);
			} catch (final RuntimeException re) {
				IMPORT_LOG.error("Error while logging out person {} from mobile devices after import", dbPersonId, re);
			}
		}

		// Evicted after the transaction, so later reads load the updated person.
		_personWriteDataService.deleteFromCache(dbPersonId);
	}

	
	/**
	 * Merge all profile attributes, keep all attributes not contained in the
	 * given import model and only update/insert imported blocks.
	 * 
	 * @param importResult
	 *          the imported person
	 * @param personId
	 *          the id of the person
	 */
	private void mergeProfileAttributes(final PersonImportModel<String> importResult, final PersonId personId)
	{
		// Each imported block is merged on its own. Blocks not present in the import are left
		// untouched.
		for (final Map.Entry<String, ProfileAttributeBlock> entry : importResult
				.getProfileAttributeBlocks().entrySet())
		{
			_profileWriteDataService.mergeProfileAttributeBlock(personId.asProfileId(), entry.getKey(), entry.getValue());
		}
	}

}
