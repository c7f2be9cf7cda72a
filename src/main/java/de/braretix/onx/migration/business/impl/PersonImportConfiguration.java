/*
 * Spring configuration that wires the batch person import from properties. The provider property
 * selects one data provider: the CSV one when the property is absent, or the LDAP or database one
 * when it names them. Optional pre- and post-processors exist only when their properties are
 * present, and their @Order values rank the post-processors. personImportService then collects the
 * provider and the sorted processors. The user group import is always built, and a separate set of
 * customer database beans is added when its enabled flag is true.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.extensions.business.impl.StudienstiftungPersonValidatorImpl;
import de.braretix.onx.extensions.business.impl.StudienstiftungRegistrationServiceImpl;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportPreProcessor;
import de.braretix.onx.migration.business.UserGroupImportService;
import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.integration.persistence.ibatis.IbatisPersonImportDAO;
import de.braretix.onx.migration.integration.persistence.ibatis.IbatisPersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungImportService;
import de.braretix.onx.migration.studienstiftung.business.impl.StudienstiftungDatabasePersonImportDataProvider;
import de.braretix.onx.migration.studienstiftung.business.impl.StudienstiftungImportServiceImpl;
import de.braretix.onx.person.business.impl.PersonValidatorImpl;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.core.annotation.Order;
import org.springframework.ldap.core.LdapTemplate;

/**
 * The batch person import: one data provider, chosen by {@code just.import.person.provider}
 * (csv, ldap or database), the pre- and post-processors switched on by their properties, and the
 * {@code personImportService} that the import queue and the import controllers use.
 */
@Configuration
@ParametersAreNonnullByDefault
public class PersonImportConfiguration {

	/**
	 * The three provider beans compare this property with "csv", "ldap" and "database". With any
	 * other value none of them exists, and the required dataProvider parameter of
	 * personImportService has no bean to bind to.
	 */
	private static final String PROVIDER = "just.import.person.provider";
	/**
	 * Shared by the CSV, database and customer database providers, with the classpath person
	 * mapping as the fallback. The LDAP provider has its own placeholder and defaults to an LDAP
	 * mapping file instead.
	 */
	private static final String FIELDS_MAPPING_FILE =
			"${just.import.fieldsMappingFile:classpath:import/person-field-mapping.properties}";

	/**
	 * Creates an instance through its autowired constructor; the container then sets its
	 * autowired fields and calls afterPropertiesSet when the instance is returned as a bean.
	 */
	@Nonnull
	private static <T> T create(final AutowireCapableBeanFactory beanFactory, final Class<T> type) {
		// Constructor autowiring with the dependency check off builds the instance from beans of
		// the context. autowire returns Object, so the cast only restores the static type.
		return type.cast(beanFactory.autowire(type, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false));
	}

	/**
	 * Built through create so that its constructor dependencies come from the context rather than
	 * being passed in here.
	 */
	@Bean
	@Nonnull
	public PersonImportMappingDAO personImportMappingDAO(final AutowireCapableBeanFactory beanFactory) {
		return create(beanFactory, IbatisPersonImportMappingDAO.class);
	}

	/**
	 * This single DAO bean is passed to both the database provider and the customer database
	 * import below.
	 */
	@Bean
	@Nonnull
	public PersonImportDAO personImportDAO(final AutowireCapableBeanFactory beanFactory) {
		return create(beanFactory, IbatisPersonImportDAO.class);
	}

	/**
	 * matchIfMissing makes this the provider when just.import.person.provider isn't set at all.
	 * The file name, id column and mapping file all have defaults, so it needs no property to
	 * start.
	 */
	@Bean(name = "csvPersonImportDataProvider")
	@ConditionalOnProperty(name = PROVIDER, havingValue = "csv", matchIfMissing = true)
	@Nonnull
	public CSVPersonImportDataProvider csvPersonImportDataProvider(
			@Value("${just.import.csv.filename:/home/app/import/persons.csv}") final String csvFilename,
			@Value("${just.import.csv.externalIdColumn:externalId}") final String externalIdColName,
			@Value(FIELDS_MAPPING_FILE) final String fieldsMappingFile) throws ImportException {
		// Created with new rather than create, so nothing is constructor-autowired and the setters
		// below supply all its configuration.
		final CSVPersonImportDataProvider provider = new CSVPersonImportDataProvider();
		provider.setCsvFilename(csvFilename);
		provider.setExternalIdColName(externalIdColName);
		provider.setFieldsMappingFile(fieldsMappingFile);
		return provider;
	}

	/**
	 * Built only when the provider property is exactly "ldap". just.import.ldap.baseDNs has no
	 * default, so the placeholder can't resolve unless that property is set.
	 */
	@Bean(name = "ldapPersonImportDataProvider")
	@ConditionalOnProperty(name = PROVIDER, havingValue = "ldap")
	@Nonnull
	public LDAPPersonImportDataProvider ldapPersonImportDataProvider(final LdapTemplate ldapTemplate,
			@Value("${just.import.ldap.baseDNs}") final String baseDNs,
			@Value("${just.import.ldap.filter:(objectClass=person)}") final String filter,
			@Value("${just.import.ldap.externalIdAttribute:uid}") final String externalIdAttribute,
			@Value("${just.import.ldap.pagingEnabled:true}") final boolean pagingEnabled,
			@Value("${just.import.fieldsMappingFile:classpath:import/ldap-field-mapping.properties}") final String fieldsMappingFile) throws Exception {
		// The search context isn't a bean, so the container won't initialise it. It is configured
		// by setters and then initialised by the explicit afterPropertiesSet call below.
		final LDAPSearchContext searchContext = new LDAPSearchContext();
		searchContext.setLdapTemplate(ldapTemplate);
		// full DNs, which hold commas, separated by ';'
		searchContext.setBaseDNList(Splitter.on(';').trimResults().omitEmptyStrings().splitToList(baseDNs));
		searchContext.setFilter(filter);
		// The attribute name, uid by default, is wrapped as the field holding each entry's
		// external id.
		searchContext.setExternalIdField(new ExternalIdField(externalIdAttribute));
		searchContext.setPagingEnabled(pagingEnabled);
		// Must come after all the setters so that it sees their values; an exception it throws
		// fails the creation of this bean.
		searchContext.afterPropertiesSet();

		final LDAPPersonImportDataProvider provider = new LDAPPersonImportDataProvider();
		// The provider takes a list of search contexts, and this configuration always gives it
		// exactly one.
		provider.setLdapSearchContextList(ImmutableList.of(searchContext));
		provider.setFieldsMappingFile(fieldsMappingFile);
		return provider;
	}

	/**
	 * Built only when the provider property is "database"; the provider reads through the shared
	 * personImportDAO given to its constructor.
	 */
	@Bean(name = "databasePersonImportDataProvider")
	@ConditionalOnProperty(name = PROVIDER, havingValue = "database")
	@Nonnull
	public DatabasePersonImportDataProvider databasePersonImportDataProvider(final PersonImportDAO personImportDAO,
			@Value("${just.import.database.externalIdColumn:external_id}") final String externalIdColName,
			@Value(FIELDS_MAPPING_FILE) final String fieldsMappingFile) throws ImportException {
		final DatabasePersonImportDataProvider provider = new DatabasePersonImportDataProvider(personImportDAO);
		provider.setExternalIdColName(externalIdColName);
		provider.setFieldsMappingFile(fieldsMappingFile);
		return provider;
	}

	/**
	 * Generates the e-mail address of persons imported without one.
	 */
	@Bean
	@ConditionalOnProperty(name = "just.import.email.prefix")
	@Nonnull
	public EmailAddressImportPreProcessor emailAddressImportPreProcessor(final AutowireCapableBeanFactory beanFactory,
			@Value("${just.import.email.prefix}") final String emailPrefix,
			@Value("${just.import.email.domain}") final String emailDomain) {
		// create autowires the constructor; prefix and domain are set afterwards, before the bean
		// is returned. just.import.email.domain has no default, so setting only the prefix leaves
		// an unresolvable placeholder.
		final EmailAddressImportPreProcessor preProcessor = create(beanFactory, EmailAddressImportPreProcessor.class);
		preProcessor.setEmailPrefix(emailPrefix);
		preProcessor.setEmailDomain(emailDomain);
		return preProcessor;
	}

	/**
	 * Gives the imported persons the default static roles of the settings.
	 */
	@Bean
	@Order(1)
	@Nonnull
	public StaticRoleImportPostProcessor<PersonImportModel<?>> staticRoleImportPostProcessor(
			final AutowireCapableBeanFactory beanFactory,
			@Value("${just.import.staticRoles.overrideExisting:false}") final boolean overrideExisting) {
		// create returns the raw StaticRoleImportPostProcessor type, so assigning it to the
		// parameterised type needs an unchecked conversion. Of the post-processors declared here,
		// this is the only one without a condition, and Order 1 ranks it first.
		@SuppressWarnings("unchecked")
		final StaticRoleImportPostProcessor<PersonImportModel<?>> postProcessor =
				create(beanFactory, StaticRoleImportPostProcessor.class);
		// Defaults to false when just.import.staticRoles.overrideExisting isn't set.
		postProcessor.setOverrideExisting(overrideExisting);
		return postProcessor;
	}

	/**
	 * Exists only when just.import.greetingMail.enabled is exactly "true"; Order 2 ranks it right
	 * after the static roles.
	 */
	@Bean
	@Order(2)
	@ConditionalOnProperty(name = "just.import.greetingMail.enabled", havingValue = "true")
	@Nonnull
	public NewUserGreetingImportPostProcessor newUserGreetingImportPostProcessor(
			final AutowireCapableBeanFactory beanFactory) {
		return create(beanFactory, NewUserGreetingImportPostProcessor.class);
	}

	/**
	 * Writes the plain passwords generated for new persons to a CSV file per tenant.
	 */
	@Bean
	@Order(3)
	@ConditionalOnProperty(name = "just.import.generatedAccounts.filename")
	@Nonnull
	public CSVExportGeneratedAccountsImportPostProcessor csvExportGeneratedAccountsImportPostProcessor(
			final AutowireCapableBeanFactory beanFactory,
			@Value("${just.import.generatedAccounts.filename}") final String outputFilename,
			@Value("${just.import.generatedAccounts.identifiedByEmail:false}") final boolean identifiedByEmail) {
		// Exists whenever just.import.generatedAccounts.filename is present and ranks third.
		// identifiedByEmail defaults to false.
		final CSVExportGeneratedAccountsImportPostProcessor postProcessor =
				create(beanFactory, CSVExportGeneratedAccountsImportPostProcessor.class);
		postProcessor.setOutputFilename(outputFilename);
		postProcessor.setIdentifiedByEmail(identifiedByEmail);
		return postProcessor;
	}

	/**
	 * Uploads the profile images named after the external ids of the imported persons.
	 */
	@Bean
	@Order(4)
	@ConditionalOnProperty(name = "just.import.profileImages.directory")
	@Nonnull
	public ProfileImageImportPostProcessor profileImageImportPostProcessor(final AutowireCapableBeanFactory beanFactory,
			@Value("${just.import.profileImages.directory}") final File imageDirectory,
			@Value("${just.import.profileImages.allowOverride:true}") final boolean allowOverride) {
		// Spring converts the configured directory string into the File parameter. allowOverride
		// defaults to true, and Order 4 ranks this processor after the account export.
		final ProfileImageImportPostProcessor postProcessor =
				create(beanFactory, ProfileImageImportPostProcessor.class);
		postProcessor.setImageDirectory(imageDirectory);
		postProcessor.setAllowOverride(allowOverride);
		return postProcessor;
	}

	/**
	 * Stores each imported person's external id for the system {@code just.import.externalId.systemId},
	 * taken from the field {@code just.import.externalId.field} of the import data.
	 */
	@Bean
	@Order(5)
	@ConditionalOnProperty(name = { "just.import.externalId.systemId", "just.import.externalId.field" })
	@Nonnull
	public ExternalIdentificationPersonImportProcessor<PersonImportModel<?>> externalIdentificationPersonImportProcessor(
			final AutowireCapableBeanFactory beanFactory,
			@Value("${just.import.externalId.systemId}") final String systemId,
			@Value("${just.import.externalId.field}") final String field) {
		// The id provider is a plain object, not a bean, so only the processor is autowired. The
		// bean exists only when both externalId properties are present, and Order 5 ranks it last
		// among these.
		final SimpleFieldExternalIdPersonImportDataProvider<PersonImportModel<?>> provider =
				new SimpleFieldExternalIdPersonImportDataProvider<>();
		provider.setExternalIdFieldName(field);
		// As with the static roles, create's raw return type forces an unchecked conversion to the
		// parameterised type.
		@SuppressWarnings("unchecked")
		final ExternalIdentificationPersonImportProcessor<PersonImportModel<?>> postProcessor =
				create(beanFactory, ExternalIdentificationPersonImportProcessor.class);
		postProcessor.setExternalSystemId(systemId);
		postProcessor.setImportDataProvider(provider);
		return postProcessor;
	}

	@Bean(name = "personImportService")
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Nonnull
	public PersonImportServiceImpl<?> personImportService(final AutowireCapableBeanFactory beanFactory,
			final PersonImportServiceImpl.PersonImportDataProvider<?> dataProvider,
			final ObjectProvider<ImportPreProcessor<?>> preProcessors,
			final ObjectProvider<ImportPostProcessor<?>> postProcessors,
			@Value("${just.import.activateNewUser:true}") final boolean activateNewUser,
			@Value("${just.import.reimportDeletedUsers:true}") final boolean reimportDeletedUsers) {
		// The raw service type lets the wildcard-typed provider and processor lists be set without
		// matching type arguments, which is the source of the suppressed warnings.
		final PersonImportServiceImpl service = create(beanFactory, PersonImportServiceImpl.class);
		service.setImportDataProvider(dataProvider);
		service.setActivateNewUser(activateNewUser);
		service.setReimportDeletedUsers(reimportDeletedUsers);
		// orderedStream sorts the collected beans by their order, and processors whose condition
		// failed are simply absent. With no pre-processor bean, for example when no e-mail prefix
		// is set, the list is empty. Stream.toList returns an unmodifiable list.
		service.setImportPreProcessorList(preProcessors.orderedStream().toList());
		service.setImportPostProcessorList(postProcessors.orderedStream().toList());
		return service;
	}

	/**
	 * Built whatever data provider is configured.
	 */
	@Bean
	@Nonnull
	public UserGroupImportService userGroupImportService(final AutowireCapableBeanFactory beanFactory) {
		return create(beanFactory, TriggerJustImportUserGroupImportService.class);
	}

	/**
	 * The customer database import: updates the already imported persons from the import
	 * database and imports single persons at their registration.
	 */
	@Bean(name = "studienstiftungImportService")
	@ConditionalOnProperty(name = "just.import.studienstiftung.enabled", havingValue = "true")
	@Nonnull
	public StudienstiftungImportServiceImpl studienstiftungImportService(final AutowireCapableBeanFactory beanFactory,
			final PersonImportDAO personImportDAO,
			@Value("${just.import.database.externalIdColumn:external_id}") final String externalIdColName,
			@Value(FIELDS_MAPPING_FILE) final String fieldsMappingFile) throws ImportException {
		// A second provider instance, separate from the batch one, reading through the same DAO
		// with the same id column and mapping defaults as the database provider. This also holds
		// when the batch provider is csv or ldap.
		final StudienstiftungDatabasePersonImportDataProvider provider =
				new StudienstiftungDatabasePersonImportDataProvider(personImportDAO);
		provider.setExternalIdColName(externalIdColName);
		provider.setFieldsMappingFile(fieldsMappingFile);
		// create autowires the service's constructor; the provider is set afterwards.
		final StudienstiftungImportServiceImpl service = create(beanFactory, StudienstiftungImportServiceImpl.class);
		service.setImportDataProvider(provider);
		return service;
	}

	/**
	 * The registration of the customer database import: it imports and activates the registered person.
	 */
	@Bean
	@Primary
	@ConditionalOnProperty(name = "just.import.studienstiftung.enabled", havingValue = "true")
	@Nonnull
	public StudienstiftungRegistrationServiceImpl studienstiftungRegistrationService(
			final AutowireCapableBeanFactory beanFactory) {
		// @Primary makes this bean win over other candidates of a shared type when a single one is
		// injected.
		return create(beanFactory, StudienstiftungRegistrationServiceImpl.class);
	}

	/**
	 * The validator of the customer database import: a registration must match its person of the import database.
	 */
	@Bean
	@Primary
	@ConditionalOnProperty(name = "just.import.studienstiftung.enabled", havingValue = "true")
	@Nonnull
	public StudienstiftungPersonValidatorImpl studienstiftungPersonValidator(
			@Qualifier("personValidator") final PersonValidatorImpl personValidator,
			@Lazy final StudienstiftungImportService studienstiftungImportService) {
		// @Qualifier binds the bean named personValidator. @Lazy injects a proxy, so the import
		// service is only looked up when the validator first uses it.
		final StudienstiftungPersonValidatorImpl validator = new StudienstiftungPersonValidatorImpl();
		// The length limits come from the plain validator, so both check against the same field
		// lengths.
		validator.setFieldLengthMap(personValidator.getFieldLengths());
		validator.setStudienstiftungImportService(studienstiftungImportService);
		return validator;
	}
}
