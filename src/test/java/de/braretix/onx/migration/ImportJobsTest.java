/*
 * Runs the person and user-group import jobs against the shared test server: the queue started
 * over HTTP or by Quartz, CSV, LDAP and database person imports, their pre- and post-processing
 * hooks, deactivation of persons no longer imported, cleanup after tenant deletion and the
 * single-profile import API. Before each test the shared CSV provider, the generated-accounts
 * writer, the import queue and the user-group import service are pointed at a temporary directory
 * and at this test's random tenant, and afterwards they are reset, because these beans serve other
 * tests too. Several tests build their own import service with service(), so a provider or hook
 * list can be swapped without touching the context's beans. Each person gets a unique address, so
 * lookups by e-mail find only what the test made.
 */
package de.braretix.onx.migration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Date;
import java.util.UUID;
import java.util.function.Supplier;

import javax.sql.DataSource;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.ServerTestBase;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.PersonImportDeactivationService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.UserGroupImportService;
import de.braretix.onx.migration.business.impl.CSVExportGeneratedAccountsImportPostProcessor;
import de.braretix.onx.migration.business.impl.CSVPersonImportDataProvider;
import de.braretix.onx.migration.business.impl.DatabasePersonImportDataProvider;
import de.braretix.onx.migration.business.impl.EmailAddressImportPreProcessor;
import de.braretix.onx.migration.business.impl.ImportServiceQueueImpl;
import de.braretix.onx.migration.business.impl.LDAPPersonImportDataProvider;
import de.braretix.onx.migration.business.impl.NewUserGreetingImportPostProcessor;
import de.braretix.onx.migration.business.impl.PersonImportConfiguration;
import de.braretix.onx.migration.business.impl.PersonImportServiceImpl;
import de.braretix.onx.migration.business.impl.ExternalIdentificationPersonImportProcessor;
import de.braretix.onx.integration.business.PersonExternalIdService;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;
import de.braretix.onx.migration.studienstiftung.business.impl.StudienstiftungDatabasePersonImportDataProvider;
import de.braretix.onx.migration.studienstiftung.business.impl.StudienstiftungImportServiceImpl;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.business.model.ImportStatistics.ImportErrorType;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.onx.server.business.ClusterPosition;
import de.braretix.standin.RemoteServicesStandIn;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.apache.curator.retry.RetryOneTime;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/** The import jobs: the import queue, the batch person imports and their hooks, the user-group trigger, deactivation, cleanup. */
class ImportJobsTest extends ServerTestBase {
  /**
   * Setting keys read by the import jobs; the tests switch them with setting().
   */
  private static final String PERSONS_ENABLED = "Settings/Migration/Import/import persons enabled";
  private static final String GROUPS_ENABLED = "Settings/Migration/Import/import user groups enabled";
  private static final String DEFAULT_ROLES = "Settings/Migration/Import/person import default static roles";
  private static final String FAILED_RECIPIENT = "Settings/Migration/Import/failed import result recipient";
  private static final String DEACTIVATE_ENABLED = "Settings/Migration/Import/deactivate not imported users enabled";
  private static final String DEACTIVATE_DAYS = "Settings/Migration/Import/deactivate not imported users after days";

  @Autowired
  ImportServiceQueueImpl importQueue;
  @Autowired
  @Qualifier("personImportService")
  PersonImportService personImportService;
  @Autowired
  CSVPersonImportDataProvider csvProvider;
  @Autowired
  UserGroupImportService userGroupImportService;
  @Autowired
  PersonImportMappingDAO mappingDAO;
  @Autowired
  PersonService personService;
  @Autowired
  PersonImportDeactivationService deactivationService;
  @Autowired
  @Qualifier("defaultScheduler")
  Scheduler scheduler;

  @Autowired
  PersonRoleService personRoleService;
  @Autowired
  CSVExportGeneratedAccountsImportPostProcessor generatedAccounts;
  @Autowired
  ApplicationContext context;

  @Autowired
  AutowireCapableBeanFactory beanFactory;
  @Autowired
  DataSource dataSource;
  @Autowired
  PersonImportDAO personImportDAO;

  @Autowired
  RegistrationService registrationService;
  @Autowired
  PersonExternalIdService externalIdService;
  @Autowired
  ClusterConfiguration clusterConfiguration;

  @TempDir
  Path dir;

  /**
   * Values the shared beans held before each test, put back in restore().
   */
  private String _oldCsvFilename;
  private String _oldAccountsFilename;
  private Object _oldTenantSupplier;
  private Object _oldGroupTenantSupplier;
  private final TenantId _tenant = TenantId.random();

  /**
   * Changes the shared beans by setter and, for the private tenant suppliers, by reflection;
   * restore() must undo each step, or later tests would read files from a deleted temporary
   * directory or import into this test's tenant.
   */
  @BeforeEach
  void pointImportAtTestFileAndTenant() {
    _oldCsvFilename = csvProvider.getCsvFilename();
    csvProvider.setCsvFilename(dir.resolve("persons.csv").toString());
    _oldAccountsFilename = generatedAccounts.getOutputFilename();
    generatedAccounts.setOutputFilename(dir.resolve("generated-accounts.csv").toString());
    // the test database holds the tenants of all tests; the imports go into the one of this test
    _oldTenantSupplier = ReflectionTestUtils.getField(importQueue, "_tenantIdSupplier");
    // The cast gives the lambda Guava's Supplier type; every call of it answers this test's
    // tenant.
    ReflectionTestUtils.setField(importQueue, "_tenantIdSupplier", (com.google.common.base.Supplier<TenantId>) () -> _tenant);
    _oldGroupTenantSupplier = ReflectionTestUtils.getField(userGroupImportService, "_importTenantIdSupplier");
    ReflectionTestUtils.setField(userGroupImportService, "_importTenantIdSupplier", (com.google.common.base.Supplier<TenantId>) () -> _tenant);
  }

  @AfterEach
  void restore() {
    csvProvider.setCsvFilename(_oldCsvFilename);
    generatedAccounts.setOutputFilename(_oldAccountsFilename);
    ReflectionTestUtils.setField(importQueue, "_tenantIdSupplier", _oldTenantSupplier);
    ReflectionTestUtils.setField(userGroupImportService, "_importTenantIdSupplier", _oldGroupTenantSupplier);
  }

  private Settings settings() {
    return context.getBean(Settings.class);
  }

  private static String unique(final String what) {
    return what + "-" + UUID.randomUUID() + "@example.org";
  }

  /**
   * Writes the six-column semicolon header used by every import file here, then one line per row
   * and a final newline; an empty field is simply nothing between two semicolons.
   */
  private void csv(final Path file, final String... rows) throws Exception {
    // Creates a missing tenant subdirectory first.
    Files.createDirectories(file.getParent());
    Files.writeString(file, "externalId;email;firstname;lastname;language;active\n" + String.join("\n", rows) + "\n",
      StandardCharsets.UTF_8);
  }

  /**
   * Status of the last queue run from the monitoring endpoint: the tests expect 204 after a
   * successful run and 503 after a failed one.
   */
  private int importQueueStatus() throws Exception {
    return http(HttpRequest.newBuilder(url("/monitoring/importQueue/lastImportStatus"))).statusCode();
  }

  /**
   * Starts the queue over HTTP and checks that the person import ran for the test tenant and was
   * followed by the user-group request for the same tenant.
   */
  @Test
  void importQueueRunImportsPersonsThenTriggersUserGroupImport() throws Exception {
    setting(PERSONS_ENABLED, "true");
    setting(GROUPS_ENABLED, "true");
    final String email = unique("queue");
    final String externalId = "q-" + UUID.randomUUID();
    csv(dir.resolve("persons.csv"), externalId + ";" + email + ";Grace;Hopper;en;true");

    // The checks right after rely on the run having finished by the time the 200 arrives.
    assertThat(http(HttpRequest.newBuilder(url("/internal/import/startImport"))).statusCode()).isEqualTo(200);

    final DBPerson person = personService.getPersonByEmail(email);
    assertThat(person.getTenantId()).isEqualTo(_tenant);
    assertThat(person.isActive()).isTrue();
    assertThat(mappingDAO.getInternalId(externalId, _tenant)).isEqualTo(person.getId());
    // The user-group import is a GET per tenant to the import service, found among the recorded
    // remote calls.
    assertThat(STAND_IN.getReceived()).anyMatch(r -> r.service().equals("just-import") && r.method().equals("GET")
      && r.path().equals("/import/userGroups/" + _tenant));
    assertThat(importQueueStatus()).isEqualTo(204);
  }

  /**
   * A secondary node answers the start request with 200 but runs neither import.
   */
  @Test
  void importQueueRunsOnlyOnThePrimaryNode() throws Exception {
    setting(PERSONS_ENABLED, "true");
    setting(GROUPS_ENABLED, "true");
    final String email = unique("secondary");
    csv(dir.resolve("persons.csv"), "s-1;" + email + ";Sec;Ondary;en;true");
    // The cluster position is swapped by reflection and put back in finally, so it is restored
    // even when the request fails and later tests run as primary again.
    final Object position = ReflectionTestUtils.getField(clusterConfiguration, "_clusterPosition");
    ReflectionTestUtils.setField(clusterConfiguration, "_clusterPosition", ClusterPosition.SECONDARY);
    try {
      assertThat(http(HttpRequest.newBuilder(url("/internal/import/startImport"))).statusCode()).isEqualTo(200);
    } finally {
      ReflectionTestUtils.setField(clusterConfiguration, "_clusterPosition", position);
    }
    assertThat(personService.getPersonByEmail(email)).isNull();
    assertThat(STAND_IN.getReceived()).noneMatch(r -> r.path().equals("/import/userGroups/" + _tenant));
  }

  /**
   * Holds the import lock from a second ZooKeeper client and expects the Quartz-triggered queue
   * run to fail with status 503, then shows that a run with all imports off succeeds once the lock
   * is free.
   */
  @Test
  void quartzQueueRunFailsWhileAnotherProcessHoldsTheZookeeperLock() throws Exception {
    final CronTrigger trigger = (CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("importQueueJobTrigger"));
    // Quartz cron fields start with seconds, minutes, hours, so the job is scheduled daily at
    // 6:30.
    assertThat(trigger.getCronExpression()).isEqualTo("0 30 6 * * ?");
    setting(PERSONS_ENABLED, "true");
    csv(dir.resolve("persons.csv"), "l-1;" + unique("lock") + ";Ada;Lovelace;en;true");
    // A separate Curator client counts as another process for the mutex; closing it in
    // try-with-resources ends its session.
    try (CuratorFramework other = CuratorFrameworkFactory.newClient(ZOOKEEPER.getConnectString(), new RetryOneTime(100))) {
      other.start();
      final InterProcessMutex lock = new InterProcessMutex(other, "/just/import/locks/import");
      lock.acquire();
      try {
        // triggerJob runs the job on the scheduler's threads, so the status is polled until it
        // reaches 503 instead of being read once.
        scheduler.triggerJob(trigger.getJobKey());
        await().atMost(Duration.ofSeconds(20)).until(() -> importQueueStatus() == 503);
      } finally {
        // Released only after the failed run has been seen, so the job cannot take the lock in
        // between.
        lock.release();
      }
    }
    // with every import switched off the next run succeeds again
    setting(PERSONS_ENABLED, "false");
    setting(GROUPS_ENABLED, "false");
    // Called directly; with both imports off the run has nothing to do and the status returns to
    // 204.
    importQueue.startImport();
    assertThat(importQueueStatus()).isEqualTo(204);
  }

  /**
   * Two CSV runs on the tenant's own file: the first validates rows, the second updates by
   * external id and matches a new external id by address.
   */
  @Test
  void csvImportMatchesValidatesInsertsUpdatesAndWritesGeneratedAccounts() throws Exception {
    setting(PERSONS_ENABLED, "true");
    // Every inserted person also gets the ADMINISTRATOR role.
    setting(DEFAULT_ROLES, "ADMINISTRATOR");
    // With ImportSettings(_tenant, true) the file is read from the subdirectory named by the
    // tenant id, and the generated accounts are written there as well.
    final Path tenantFile = dir.resolve(_tenant.getId().toString()).resolve("persons.csv");
    final String first = unique("first");
    final String second = unique("second");
    // Four rows: c-1 is valid but has the unknown language xx; c-2 has no e-mail, c-3 no first
    // name and the last no external id, so only c-1 is inserted and each other row lands in its
    // own error list.
    csv(tenantFile, "c-1;" + first + ";Ada;Lovelace;xx;true", "c-2;;Bob;Nomail;en;true",
      "c-3;" + unique("nofirst") + ";;Nofirst;en;true", ";" + unique("noid") + ";No;Id;en;true");
    final ImportStatistics statistics = personImportService.importPersons(new ImportSettings(_tenant, true));

    assertThat(statistics.getInsertCount()).isEqualTo(1);
    assertThat(statistics.getErrors().get(ImportErrorType.MISSING_EMAIL)).containsExactly("c-2");
    assertThat(statistics.getErrors().get(ImportErrorType.MISSING_FIRSTNAME)).containsExactly("c-3");
    // Only the count is checked, since the row has no external id to be listed under.
    assertThat(statistics.getErrors().get(ImportErrorType.MISSING_EXTERNAL_ID)).hasSize(1);
    final DBPerson ada = personService.getPersonByEmail(first);
    // an unknown language becomes the default one
    assertThat(ada.getLanguageId()).isEqualTo(settings().defaultLanguage());
    // Looking up C-1 finds the person imported as c-1, so this lookup ignores case.
    assertThat(mappingDAO.getInternalId("C-1", _tenant)).isEqualTo(ada.getId());
    // The generated-accounts file sits next to the tenant's import file and lists the new person.
    assertThat(Files.readString(dir.resolve(_tenant.getId().toString()).resolve("generated-accounts.csv")))
      .contains(first);
    assertThat(personRoleService.getPersonRoles(ada.getId())).contains(PersonRole.valueOf("ADMINISTRATOR"));

    // the same external id updates; a new external id with a known e-mail address is matched by the address
    csv(tenantFile, "c-1;" + first + ";Ada;King;en;true", "c-9;" + first.toUpperCase() + ";Ada;Byron;en;false",
      "c-4;" + second + ";Charles;Babbage;de;true");
    // Rows apply in file order: c-1 sets King, then c-9, whose upper-cased address matches Ada,
    // sets Byron and inactive, so two updates land on one person and c-4 is the one insert.
    final ImportStatistics again = personImportService.importPersons(new ImportSettings(_tenant, true));
    assertThat(again.getUpdateCount()).isEqualTo(2);
    assertThat(again.getInsertCount()).isEqualTo(1);
    final DBPerson updated = personService.getPersonById(ada.getId());
    assertThat(updated.getLastName()).isEqualTo("Byron");
    assertThat(updated.isActive()).isFalse();
    // The match by address also maps the new external id c-9 to the existing person.
    assertThat(mappingDAO.getInternalId("c-9", _tenant)).isEqualTo(ada.getId());
    assertThat(personService.getPersonByEmail(second).getTenantId()).isEqualTo(_tenant);
  }

  /**
   * A mapping whose person id has no person must be reported as INVALID_INTERNAL_ID instead of
   * creating a person for the row.
   */
  @Test
  void externalIdMappedToAMissingPersonFailsWithoutInsertingAPerson() throws Exception {
    setting(PERSONS_ENABLED, "true");
    final String externalId = "m-" + UUID.randomUUID();
    final String email = unique("missing");
    // An id near Long.MAX_VALUE, randomised within a million so repeated runs use different ones,
    // taken to match no stored person.
    final PersonId missing = new PersonId(Long.MAX_VALUE - new java.util.Random().nextInt(1_000_000));
    mappingDAO.insertIdMapping(missing, externalId, new Date(), ImportMethod.CSV, _tenant);
    try {
      csv(dir.resolve(_tenant.getId().toString()).resolve("persons.csv"), externalId + ";" + email + ";Lost;Person;en;true");
      final ImportStatistics statistics = personImportService.importPersons(new ImportSettings(_tenant, true));
      assertThat(statistics.getErrors().get(ImportErrorType.INVALID_INTERNAL_ID)).containsExactly(externalId);
      assertThat(statistics.getInsertCount()).isZero();
      assertThat(personService.getPersonByEmail(email)).isNull();
    } finally {
      // The dangling mapping is removed in finally so it cannot affect later runs.
      mappingDAO.removeIdMapping(missing);
    }
  }

  @Test
  void externalIdHookStoresTheIdsOfTheNamedSystemWhenSet() throws Exception {
    // Without the externalId properties the context holds no such hook.
    assertThat(context.getBeanProvider(ExternalIdentificationPersonImportProcessor.class).getIfAvailable()).isNull();
    setting(PERSONS_ENABLED, "true");
    final String email = unique("crm");
    final String crmId = "crm-" + UUID.randomUUID();
    csv(dir.resolve("persons.csv"), crmId + ";" + email + ";Emmy;Noether;en;true");
    // A context built from PersonImportConfiguration with the external system crm and this test's
    // CSV paths; its personImportService is used instead of the one injected above.
    try (ConfigurableApplicationContext configured = configuredWith(PersonImportConfiguration.class,
      "just.import.externalId.systemId=crm", "just.import.externalId.field=externalId",
      "just.import.csv.filename=" + dir.resolve("persons.csv"),
      "just.import.generatedAccounts.filename=" + dir.resolve("generated-accounts.csv"))) {
      // Settings without the second argument read the file at the top of the temporary directory,
      // where the row was written.
      configured.getBean("personImportService", PersonImportService.class).importPersons(new ImportSettings(_tenant));
    }
    final PersonId emmy = personService.getPersonByEmail(email).getId();
    // The CSV externalId is stored under the system crm, and the mapping is readable in both
    // directions.
    assertThat(externalIdService.getExternalPersonId(emmy, new ExternalSystemId("crm"))).isEqualTo(new ExternalPersonId(crmId));
    assertThat(externalIdService.getPersonId(new ExternalPersonId(crmId), new ExternalSystemId("crm"))).isEqualTo(emmy);
  }

  /**
   * An import with no file for the tenant counts one failed import and sends one mail to the
   * recipient taken from the settings.
   */
  @Test
  void failedImportSendsMailToTheConfiguredRecipient() throws Exception {
    setting(PERSONS_ENABLED, "true");
    final String recipient = unique("admin");
    setting(FAILED_RECIPIENT, recipient);
    // no file for this tenant
    final ImportStatistics statistics = personImportService.importPersons(new ImportSettings(_tenant, true));
    assertThat(statistics.getFailedImports()).isEqualTo(1);
    // mailsTo is given up to 20 seconds to see the mail.
    mailsTo(recipient, 1, Duration.ofSeconds(20));
  }

  /**
   * The user-group import makes one GET for the tenant and turns the fields of the JSON answer
   * into statistics.
   */
  @Test
  void userGroupImportAsksTheImportServiceAndCountsItsAnswer() throws Exception {
    setting(GROUPS_ENABLED, "true");
    // Pattern.quote keeps the tenant id from being read as a regular expression in the route.
    STAND_IN.route("GET", "just-import/import/userGroups/" + java.util.regex.Pattern.quote(_tenant.toString()), m -> new RemoteServicesStandIn.Answer(200,
      "{\"errors\":1,\"skipped\":2,\"insertedGroups\":3,\"successfulGroups\":4,\"successfulMembers\":5,\"updatedGroups\":6}"));
    final ImportStatistics statistics = userGroupImportService.doImport(new ImportSettings(_tenant));
    assertThat(STAND_IN.getReceived()).anyMatch(r -> r.path().equals("/import/userGroups/" + _tenant));
    // insertedGroups gives the insert count, updatedGroups the update count, skipped the skipped
    // count and errors the failed imports; the processed count of 10 also comes from this answer.
    assertThat(statistics.getInsertCount()).isEqualTo(3);
    assertThat(statistics.getUpdateCount()).isEqualTo(6);
    assertThat(statistics.getSkippedCount()).isEqualTo(2);
    assertThat(statistics.getProcessedCount()).isEqualTo(10);
    assertThat(statistics.getFailedImports()).isEqualTo(1);
  }

  /**
   * Backdates one person's mapping by 40 days and checks that deactivation happens only with the
   * feature on, and then only past the configured 30 days.
   */
  @Test
  void deactivatesPersonsNotImportedForTheConfiguredDays() throws Exception {
    final String oldEmail = unique("old");
    final String recentEmail = unique("recent");
    csv(dir.resolve("persons.csv"), "d-1;" + oldEmail + ";Old;Import;en;true", "d-2;" + recentEmail + ";New;Import;en;true");
    setting(PERSONS_ENABLED, "true");
    personImportService.importPersons(new ImportSettings(_tenant));
    final PersonId old = personService.getPersonByEmail(oldEmail).getId();
    final PersonId recent = personService.getPersonByEmail(recentEmail).getId();
    // The mapping is removed and inserted again to date it 40 days back, while the other person's
    // mapping keeps today's date.
    mappingDAO.removeIdMapping(old);
    mappingDAO.insertIdMapping(old, "d-1", Date.from(java.time.Instant.now().minus(Duration.ofDays(40))), ImportMethod.CSV, _tenant);

    setting(DEACTIVATE_ENABLED, "false");
    // With the setting off nothing is deactivated, even for the backdated mapping.
    deactivationService.deactivateNoLongerImportedUsers();
    assertThat(personService.getPersonById(old).isActive()).isTrue();

    setting(DEACTIVATE_ENABLED, "true");
    setting(DEACTIVATE_DAYS, "30");
    // 40 days exceed the limit of 30, so only the backdated person is deactivated.
    deactivationService.deactivateNoLongerImportedUsers();
    assertThat(personService.getPersonById(old).isActive()).isFalse();
    assertThat(personService.getPersonById(recent).isActive()).isTrue();
    // The deactivation job is registered in the scheduler under this name.
    assertThat(scheduler.getJobDetail(JobKey.jobKey("deactivateNoLongerImportedUsersJobDetail"))).isNotNull();
  }

  /**
   * A tombstone for a tenant on just.tenants removes only that tenant's import directory.
   */
  @Test
  void deletedTenantLosesItsImportFiles() throws Exception {
    final Path tenantDir = dir.resolve(_tenant.getId().toString());
    csv(tenantDir.resolve("persons.csv"), "x-1;" + unique("x") + ";X;Y;en;true");
    final Path other = dir.resolve(UUID.randomUUID().toString());
    Files.createDirectories(other);
    // an unparsable key is skipped, a tombstone removes the tenant's directory
    publish("just.tenants", "no-tenant", null);
    publish("just.tenants", _tenant.toString(), null);
    // Deletion happens after the record is consumed, hence the wait.
    await().atMost(Duration.ofSeconds(30)).until(() -> !Files.exists(tenantDir));
    // The directory of another tenant id stays.
    assertThat(other).exists();
  }

  /**
   * Builds a fresh import service by constructor autowiring and sets the given provider. Providers
   * made with new get their fields injected and afterPropertiesSet called here, since the context
   * never saw them; the shared csvProvider is already a managed bean and is passed as it is. Tests
   * then set hook lists on the result without touching the context's service.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private PersonImportServiceImpl<?> service(final PersonImportServiceImpl.PersonImportDataProvider<?> provider)
    throws Exception {
    if (provider instanceof InitializingBean && provider != csvProvider) {
      beanFactory.autowireBean(provider);
      ((InitializingBean) provider).afterPropertiesSet();
    }
    final PersonImportServiceImpl service = (PersonImportServiceImpl) beanFactory.autowire(PersonImportServiceImpl.class,
      AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
    service.setImportDataProvider(provider);
    return service;
  }

  @Test
  void ldapImportReadsPersonsBelowEachBaseDnOfTheSettings() throws Exception {
    // The ou and the sub domain get random names so entries from earlier runs under the same base
    // do not match.
    final String ou = "ou=import-" + UUID.randomUUID() + "," + LDAP_BASE;
    final String sub = "dc=sub" + UUID.randomUUID().toString().substring(0, 8) + "," + LDAP_BASE;
    final String email = unique("ldap");
    final String subEmail = unique("ldap-sub");
    LDAP.add("dn: " + ou, "objectClass: organizationalUnit");
    // Turing has uid and mail, so he is imported.
    LDAP.add("dn: uid=turing," + ou, "objectClass: inetOrgPerson", "uid: turing", "mail: " + email, "givenName: Alan",
      "sn: Turing", "preferredLanguage: en");
    // No mail: reported as MISSING_EMAIL.
    LDAP.add("dn: uid=nomail," + ou, "objectClass: inetOrgPerson", "uid: nomail", "givenName: No", "sn: Mail");
    // Named by cn with no uid attribute: reported as MISSING_EXTERNAL_ID.
    LDAP.add("dn: cn=noid," + ou, "objectClass: inetOrgPerson", "mail: " + unique("noid"), "givenName: No", "sn: Id");
    // A domain entry under the base adds one more dc part to the DNs below it.
    LDAP.add("dn: " + sub, "objectClass: domain");
    LDAP.add("dn: ou=people," + sub, "objectClass: organizationalUnit");
    LDAP.add("dn: uid=hopper,ou=people," + sub, "objectClass: inetOrgPerson", "uid: hopper", "mail: " + subEmail,
      "givenName: Grace", "sn: Hopper");
    final ImportStatistics statistics;
    // The base DNs are separated by ';' and each one is searched.
    try (ConfigurableApplicationContext configured = configuredWith(PersonImportConfiguration.class,
      "just.import.person.provider=ldap", "just.import.ldap.baseDNs=" + ou + ";ou=people," + sub)) {
      // The provider bean is taken from the extra context while it is open; the statistics are
      // kept after it closes.
      statistics = service(configured.getBean(LDAPPersonImportDataProvider.class)).importPersons(new ImportSettings(_tenant));
    }
    assertThat(statistics.getInsertCount()).isEqualTo(2);
    assertThat(statistics.getErrors().get(ImportErrorType.MISSING_EXTERNAL_ID)).hasSize(1);
    assertThat(statistics.getErrors().get(ImportErrorType.MISSING_EMAIL)).hasSize(1);
    final DBPerson turing = personService.getPersonByEmailAndTenant(email, _tenant);
    assertThat(turing.getLastName()).isEqualTo("Turing");
    // the domain of the external id comes from the dc parts of the entry's DN
    assertThat(mappingDAO.getExternalId(turing.getId())).isEqualTo("turing@example.org");
    assertThat(mappingDAO.getExternalId(personService.getPersonByEmailAndTenant(subEmail, _tenant).getId()))
      .isEqualTo("hopper@" + sub.substring(3, sub.indexOf(',')) + ".example.org");
  }

  @Test
  void databaseImportInsertsAndUpdatesFromTheImportTable() throws Exception {
    final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    final String externalId = "db-" + UUID.randomUUID();
    final String email = unique("db");
    jdbc.update("insert into import_person (external_id, email, firstname, lastname, language, active) values (?,?,?,?,?,?)",
      externalId, email, "Katherine", "Johnson", "en", "true");
    // The provider reads import_person by the external_id column and maps columns to fields with
    // the properties file on the classpath.
    final DatabasePersonImportDataProvider provider = new DatabasePersonImportDataProvider(personImportDAO);
    provider.setExternalIdColName("external_id");
    provider.setFieldsMappingFile("classpath:import/person-field-mapping.properties");
    final PersonImportServiceImpl<?> service = service(provider);

    service.importPersons(new ImportSettings(_tenant));
    final DBPerson inserted = personService.getPersonByEmailAndTenant(email, _tenant);
    assertThat(inserted.getFirstName()).isEqualTo("Katherine");
    assertThat(mappingDAO.getInternalId(externalId, _tenant)).isEqualTo(inserted.getId());

    // Changing the row and importing again updates the same person through the mapping instead of
    // inserting a second one.
    jdbc.update("update import_person set lastname = ? where external_id = ?", "Goble", externalId);
    service.importPersons(new ImportSettings(_tenant));
    assertThat(personService.getPersonById(inserted.getId()).getLastName()).isEqualTo("Goble");
  }

  /**
   * The pre-processor fills in an address for a row without one, and the greeting post-processor
   * mails the new person.
   */
  @Test
  void importHooksGenerateMissingAddressesAndGreetNewPersons() throws Exception {
    // Short and unique: h plus the first 8 UUID characters.
    final String externalId = "h" + UUID.randomUUID().toString().substring(0, 8);
    // The e-mail field is empty, so the pre-processor must supply it or the row would be reported
    // as missing its e-mail.
    csv(dir.resolve(_tenant.getId().toString()).resolve("persons.csv"), externalId + ";;Hedy;Lamarr;en;true");
    final EmailAddressImportPreProcessor emails = (EmailAddressImportPreProcessor) beanFactory.autowire(
      EmailAddressImportPreProcessor.class, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
    emails.setEmailPrefix("gen-");
    emails.setEmailDomain("example.org");
    final PersonImportServiceImpl<?> service = service(csvProvider);
    service.setImportPreProcessorList(java.util.List.of(emails));
    service.setImportPostProcessorList(java.util.List.of((NewUserGreetingImportPostProcessor) beanFactory.autowire(
      NewUserGreetingImportPostProcessor.class, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false)));

    assertThat(service.importPersons(new ImportSettings(_tenant, true)).getInsertCount()).isEqualTo(1);
    final String generated = "gen-" + externalId + "@example.org";
    assertThat(personService.getPersonByEmailAndTenant(generated, _tenant).getFirstName()).isEqualTo("Hedy");
    // The greeting is one mail to the generated address.
    mailsTo(generated, 1, Duration.ofSeconds(20));
  }

  /**
   * An empty accounts file in the tenant's directory still receives the header line before the
   * first account is written.
   */
  @Test
  void generatedAccountsFileLeftEmptyByAnEarlierRunGetsItsHeader() throws Exception {
    final Path tenantDir = dir.resolve(_tenant.getId().toString());
    csv(tenantDir.resolve("persons.csv"), "e-" + UUID.randomUUID() + ";" + unique("header") + ";Ada;Header;en;true");
    // Created empty beforehand, as an earlier run could leave it.
    Files.createFile(tenantDir.resolve("accounts.csv"));
    final CSVExportGeneratedAccountsImportPostProcessor accounts = (CSVExportGeneratedAccountsImportPostProcessor) beanFactory
      .autowire(CSVExportGeneratedAccountsImportPostProcessor.class, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
    // The name is given at the top of the temporary directory, yet with tenant-specific settings
    // the file in the tenant's subdirectory is written, which is what the check reads.
    accounts.setOutputFilename(dir.resolve("accounts.csv").toString());
    final PersonImportServiceImpl<?> service = service(csvProvider);
    service.setImportPostProcessorList(java.util.List.of(accounts));

    assertThat(service.importPersons(new ImportSettings(_tenant, true)).getInsertCount()).isEqualTo(1);
    assertThat(Files.readAllLines(tenantDir.resolve("accounts.csv")).get(0))
      .isEqualTo("id;given name;surname;email;password;import date");
  }

  /**
   * Posts one profile through the import API, first without login and then as a logged-in
   * administrator, and checks the insert and the published group membership.
   */
  @Test
  void singleProfileImportApiNeedsTheImportPermissionAndPublishesGroupMemberships() throws Exception {
    final String externalId = "api-" + UUID.randomUUID();
    final String email = unique("api");
    final UUID group = UUID.randomUUID();
    final String body = "{\"profile\":{\"externalId\":\"" + externalId + "\",\"baseAttributes\":{\"email\":\"" + email
      + "\",\"firstname\":\"Mary\",\"lastname\":\"Jackson\"},\"roles\":[\"USER\"]},\"activateNewUser\":true,"
      + "\"addedUserGroupMemberships\":[\"" + group + "\"]}";
    // The cookie manager keeps the login's session cookie for the later import requests.
    final java.net.http.HttpClient client = java.net.http.HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();
    // The same body is posted on every try.
    final Supplier<HttpRequest> importRequest = () -> request("POST", "/profile-migration/api/v1/import", body).build();
    // without a login the request is refused (the API maps no exception to a status of its own)
    assertThat(client.send(importRequest.get(), java.net.http.HttpResponse.BodyHandlers.ofString()).statusCode())
      .isEqualTo(500);
    assertThat(personService.getPersonByEmail(email)).isNull();

    final RegistrationModel admin = new RegistrationModel();
    admin.setFirstname("Import");
    admin.setLastname("Admin");
    admin.setEmail(unique("import-admin"));
    admin.setPassword("Secret-Pass-" + UUID.randomUUID());
    admin.setTermsAccepted(true);
    admin.setTenantId(_tenant);
    // The administrator is created and given the role directly, without the registration checks,
    // then logs in through the form.
    final PersonId adminId = registrationService.createProfileWithoutAuthCheck(admin).asPersonId();
    personRoleService.savePersonRoles(adminId, java.util.Set.of(PersonRole.valueOf("ADMINISTRATOR")), true,
      new ImportUpdateEventCollector());
    // Only the e-mail is URL-encoded; the password is Secret-Pass- plus a UUID, only letters,
    // digits and hyphens, which need no encoding.
    final String form = "username=" + java.net.URLEncoder.encode(admin.getEmail(), StandardCharsets.UTF_8) + "&password="
      + admin.getPassword();
    assertThat(client.send(HttpRequest.newBuilder(url("/login")).header("Content-Type", "application/x-www-form-urlencoded")
      .POST(HttpRequest.BodyPublishers.ofString(form)).build(), java.net.http.HttpResponse.BodyHandlers.ofString()).statusCode())
      .isEqualTo(200);

    final java.util.concurrent.atomic.AtomicReference<java.net.http.HttpResponse<String>> answer = new java.util.concurrent.atomic.AtomicReference<>();
    // Retried until a 200 arrives, for up to 30 seconds; the last answer is kept for the body
    // check.
    await().atMost(Duration.ofSeconds(30)).until(() -> {
      answer.set(client.send(importRequest.get(), java.net.http.HttpResponse.BodyHandlers.ofString()));
      return answer.get().statusCode() == 200;
    });
    assertThat(answer.get().body()).contains("INSERTED");
    final DBPerson mary = personService.getPersonByEmailAndTenant(email, _tenant);
    assertThat(mary.isActive()).isTrue();
    try (org.apache.kafka.clients.consumer.KafkaConsumer<String, String> consumer = consumer("just.people.import.userGroupMembers")) {
      final String key = mary.getId().asProfileId().asString() + "@" + group;
      final java.util.List<String> keys = new java.util.ArrayList<>();
      // Record keys hold the profile id and the group id; polling goes on until a key with both
      // arrives.
      await().atMost(Duration.ofSeconds(30)).until(() -> {
        consumer.poll(Duration.ofMillis(500)).forEach(r -> keys.add(r.key()));
        return keys.stream().anyMatch(k -> k.contains(mary.getId().asProfileId().asString()) && k.contains(group.toString()));
      });
    }
  }

  /**
   * A plain database import creates two persons, and one mapping is then removed; the
   * customer-database import afterwards updates only the still-mapped person, and importPerson
   * imports a single person by address.
   */
  @Test
  void customerDatabaseImportUpdatesOnlyMappedPersonsAndImportsSingleRegistrations() throws Exception {
    final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    // Capital S in this external id, while the other row uses lower-case st-.
    final String mappedId = "St-" + UUID.randomUUID();
    final String mappedEmail = unique("stud-mapped");
    final String newEmail = unique("stud-new");
    final String insert = "insert into import_person (external_id, email, firstname, lastname, language, active) values (?,?,?,?,?,?)";
    jdbc.update(insert, mappedId, mappedEmail, "Lise", "Meitner", "de", "true");
    jdbc.update(insert, "st-" + UUID.randomUUID(), newEmail, "Emmy", "Noether", "de", "true");
    final DatabasePersonImportDataProvider plain = new DatabasePersonImportDataProvider(personImportDAO);
    plain.setExternalIdColName("external_id");
    plain.setFieldsMappingFile("classpath:import/person-field-mapping.properties");
    service(plain).importPersons(new ImportSettings(_tenant));
    final DBPerson lise = personService.getPersonByEmailAndTenant(mappedEmail, _tenant);
    final PersonId emmy = personService.getPersonByEmailAndTenant(newEmail, _tenant).getId();
    // Without her mapping Emmy is a person with no external id for the next import.
    mappingDAO.removeIdMapping(emmy);
    // Both rows change, so an unchanged name afterwards shows that a person was skipped.
    jdbc.update("update import_person set lastname = ? where email in (?, ?)", "Changed", mappedEmail, newEmail);

    final StudienstiftungDatabasePersonImportDataProvider provider = new StudienstiftungDatabasePersonImportDataProvider(personImportDAO);
    provider.setExternalIdColName("external_id");
    provider.setFieldsMappingFile("classpath:import/person-field-mapping.properties");
    // Created with new, so afterPropertiesSet is called here by hand.
    provider.afterPropertiesSet();
    final StudienstiftungImportServiceImpl service = (StudienstiftungImportServiceImpl) beanFactory.autowire(
      StudienstiftungImportServiceImpl.class, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
    service.setImportDataProvider(provider);
    final ImportStatistics statistics = service.importPersons(new ImportSettings(_tenant));
    // At least one, since import_person also holds rows from other tests.
    assertThat(statistics.getSkippedCount()).isGreaterThanOrEqualTo(1);
    // the mixed-case external id is found through its lower-case mapping
    assertThat(personService.getPersonById(lise.getId()).getLastName()).isEqualTo("Changed");
    // Emmy keeps Noether: without a mapping the batch run does not update her.
    assertThat(personService.getPersonById(emmy).getLastName()).isEqualTo("Noether");

    // An address missing from the table gives null.
    assertThat(service.importPerson(unique("unknown"), _tenant, new ImportUpdateEventCollector())).isNull();
    // The known address is imported on its own, which now also updates Emmy's last name.
    assertThat(service.importPerson(newEmail, _tenant, new ImportUpdateEventCollector())).isNotNull();
    assertThat(personService.getPersonById(emmy).getLastName()).isEqualTo("Changed");
  }
}
