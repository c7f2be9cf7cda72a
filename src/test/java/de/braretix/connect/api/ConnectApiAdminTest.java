/*
 * Exercises the administrative HTTP endpoints end to end against the running application. Each
 * test builds its own tenant and persons through helpers inherited from ConnectApiTestSupport,
 * logs clients in with given role names, and checks the success answer alongside the 403 for a
 * plain user and the 401 for an anonymous client. Some tests reach past HTTP: they edit person
 * rows with JDBC, point the CSV import beans at a temporary directory, or publish a role
 * assignment. Bean filenames are put back in finally blocks. Asynchronous deletions are awaited by
 * polling with a timeout.
 */
package de.braretix.connect.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;

import javax.sql.DataSource;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.impl.CSVExportGeneratedAccountsImportPostProcessor;
import de.braretix.onx.migration.business.impl.CSVPersonImportDataProvider;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.Role;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The connect API's administrative side over HTTP: licence status, super-admin maintenance,
 * the import endpoints with CSV upload and downloads, the API docs groups and the error answers.
 */
class ConnectApiAdminTest extends ConnectApiTestSupport {

  /**
   * Used only to build a JdbcTemplate that puts person rows into states no endpoint in these tests
   * sets: inactive, old modify dates, no tenant.
   */
  @Autowired DataSource dataSource;
  /**
   * The CSV filename is swapped for a file in the temporary directory during the import test and
   * restored afterwards.
   */
  @Autowired CSVPersonImportDataProvider csvProvider;
  @Autowired CSVExportGeneratedAccountsImportPostProcessor generatedAccounts;
  /**
   * Publishes role assignments that the import test needs before its administrator logs in.
   */
  @Autowired SingleRoleAssignmentProducer roleProducer;

  /**
   * A fresh directory per test, so uploaded and generated CSV files do not land at the configured
   * paths.
   */
  @TempDir
  Path dir;

  @Test
  void licenceInfoWithoutLicence() throws Exception {
    final TenantId tenant = tenant();
    final Client technical = new Client().login(person(email("tech"), tenant, "TECHNICAL"), tenant);
    final HttpResponse<String> info = technical.send("GET", "/internal/admin/licenseInfo", null);
    assertThat(info.statusCode()).as(info.body()).isEqualTo(200);
    // The used count is checked only negatively: any value, or no such field at all, passes except
    // a literal 0.
    assertThat(info.body()).contains("\"domains\":null", "\"maxUserLicense\":0").doesNotContain("\"usedUserLicense\":0");
    final Client user = new Client().login(person(email("user"), tenant), tenant);
    assertThat(user.send("GET", "/internal/admin/licenseInfo", null).statusCode()).isEqualTo(403);
    assertThat(new Client().send("GET", "/internal/admin/licenseInfo", null).statusCode()).isEqualTo(401);
  }

  @Test
  void superAdminMaintenance() throws Exception {
    final TenantId tenant = tenant();
    final Client technical = new Client().login(person(email("tech"), tenant, "TECHNICAL"), tenant);
    assertThat(technical.send("POST", "/internal/admin/sync/people", null).statusCode()).isEqualTo(204);
    // The people sync is checked by its effect: a request to the just-people service at
    // /reindex/groups must be among those received.
    assertThat(STAND_IN.getReceived()).anyMatch(r -> r.service().equals("just-people") && r.path().equals("/reindex/groups"));
    assertThat(technical.send("POST", "/internal/admin/reindex/driveMetadata", null).statusCode()).isEqualTo(204);
    assertThat(technical.send("POST", "/internal/admin/reloadConfigFile", null).statusCode()).isEqualTo(204);
    final PersonId someone = person(email("flush"), tenant);
    // The cache key is a "TYPE,id" pair taken from a real person; a value without that shape, such
    // as "nobody", yields 400 in errorAnswersFollowTheirErrorCode.
    assertThat(technical.send("POST", "/internal/admin/flushCache/PERSON," + someone.getId(), null).statusCode()).isEqualTo(204);
    // a plain user may neither reindex nor reload
    final Client user = new Client().login(person(email("user"), tenant), tenant);
    assertThat(user.send("POST", "/internal/admin/reindex/driveMetadata", null).statusCode()).isEqualTo(403);
    assertThat(user.send("POST", "/internal/admin/reloadConfigFile", null).statusCode()).isEqualTo(403);
  }

  @Test
  void deactivatedPersonCleanup() throws Exception {
    final TenantId tenant = tenant();
    final PersonId old = person(email("old"), tenant);
    final PersonId recent = person(email("recent"), tenant);
    final PersonId tenantless = person(email("tenantless"), tenant);
    final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    // All three persons are deactivated; the next two updates then separate them by age and by
    // tenant.
    jdbc.update("update person set active = false where id in (?, ?, ?)", old.getId(), recent.getId(), tenantless.getId());
    // Moves only the old person 40 days back, so the first cleanup takes it while recent keeps its
    // fresh date.
    jdbc.update("update person set modify_date = ? where id = ?", Timestamp.from(Instant.now().minus(Duration.ofDays(40))), old.getId());
    jdbc.update("update person set tenant_id = null where id = ?", tenantless.getId());
    // Both cleanup endpoints answer 204 without any login.
    final Client anonymous = new Client();
    assertThat(anonymous.send("POST", "/internal/admin/person/deleteDeactivatedInactivePersons", null).statusCode()).isEqualTo(204);
    // The 204 comes before the deletion is done, so the flag is polled for up to 20 seconds.
    await().atMost(Duration.ofSeconds(20)).until(() -> deleted(jdbc, old));
    assertThat(anonymous.send("POST", "/internal/admin/person/deleteDeactivatedPersonsWithoutTenant", null).statusCode()).isEqualTo(204);
    // Only the tenantless person matches this second cleanup.
    await().atMost(Duration.ofSeconds(20)).until(() -> deleted(jdbc, tenantless));
    // recently deactivated persons of a tenant stay
    assertThat(deleted(jdbc, recent)).isFalse();
  }

  /**
   * Reads the soft-delete flag, so the row must still exist; a missing row makes queryForObject
   * throw, and a NULL flag throws on unboxing to boolean.
   */
  static boolean deleted(final JdbcTemplate jdbc, final PersonId person) {
    return jdbc.queryForObject("select deleted from person where id = ?", Boolean.class, person.getId());
  }

  @Test
  void importEndpointsAndCsvUploadAndDownloads() throws Exception {
    final TenantId tenant = tenant();
    final PersonId manager = person(email("admin"), tenant, "ADMINISTRATOR", "TECHNICAL");
    // the admin service makes the administrator a manager of the tenant
    roleProducer.addRoleReplacement(Role.manage(tenant.asString()), Role.profileRole(manager.getId())).waitForOffsets();
    final Client admin = new Client().login(manager, tenant);
    final Client user = new Client().login(person(email("user"), tenant), tenant);
    assertThat(user.send("POST", "/internal/import/externalPersons", null).statusCode()).isEqualTo(403);
    assertThat(user.send("POST", "/internal/import/externalUserGroups", null).statusCode()).isEqualTo(403);
    assertThat(user.send("GET", "/import/csv-download", null).statusCode()).isEqualTo(403);
    // Unlike the other calls, the upload answers a plain user with 400, not 403.
    assertThat(user.upload("/import/csv-upload", "persons.csv", "x").statusCode()).isEqualTo(400);

    // The original filenames are saved here and restored in the finally block, because the beans
    // are shared with every other test.
    final String oldCsv = csvProvider.getCsvFilename();
    final String oldAccounts = generatedAccounts.getOutputFilename();
    setting("Settings/Migration/Import/import persons enabled", "true");
    csvProvider.setCsvFilename(dir.resolve("persons.csv").toString());
    generatedAccounts.setOutputFilename(dir.resolve("generated-accounts.csv").toString());
    try {
      // The temporary directory holds no persons.csv yet, so the download finds nothing.
      assertThat(admin.send("GET", "/import/csv-download", null).statusCode()).isEqualTo(404);
      final HttpResponse<String> accounts = admin.send("GET", "/import/csv-accounts-download", null);
      assertThat(accounts.statusCode()).isEqualTo(200);
      // One line with separators and no line break: the accounts file exists before any person is
      // imported.
      assertThat(accounts.body()).contains(";").doesNotContain("\n");
      // only .csv files are taken
      final HttpResponse<String> notCsv = admin.upload("/import/csv-upload", "persons.txt", "x");
      assertThat(notCsv.statusCode()).isEqualTo(400);
      assertThat(notCsv.body()).contains("\"error\":\"The file must be a CSV file.\"");

      final String email = email("csv");
      // Semicolon-separated, one header line and one data row, ending in a newline; the download
      // below must return these exact characters.
      final String csv = "externalId;email;firstname;lastname;language;active\nu-1;" + email + ";Grace;Hopper;en;true\n";
      final HttpResponse<String> uploaded = admin.upload("/import/csv-upload", "persons.csv", csv);
      assertThat(uploaded.statusCode()).as(uploaded.body()).isEqualTo(200);
      // The imported person is placed in the uploading administrator's tenant.
      assertThat(persons.getPersonByEmail(email).getTenantId()).isEqualTo(tenant);
      final HttpResponse<String> download = admin.send("GET", "/import/csv-download", null);
      assertThat(download.body()).isEqualTo(csv);
      assertThat(download.headers().firstValue("Content-Disposition").orElse("")).contains("persons.csv");
      // The generated accounts file now carries a line for the imported address.
      assertThat(admin.send("GET", "/import/csv-accounts-download", null).body()).contains(email);

      // the import endpoints: a switched-off import fails; with several tenants the default import tenant is refused
      setting("Settings/Migration/Import/import persons enabled", "false");
      final HttpResponse<String> off = admin.send("POST", "/internal/import/externalPersons", null);
      // A switched-off import surfaces as a generic 500, not a client error.
      assertThat(off.statusCode()).isEqualTo(500);
      assertThat(off.body()).contains("\"code\":\"INTERNAL_SERVER_ERROR\"");
      // Called only for its side effect: a second tenant, so more than one exists when the user
      // group import runs.
      tenant();
      setting("Settings/Migration/Import/import user groups enabled", "true");
      final HttpResponse<String> groups = admin.send("POST", "/internal/import/externalUserGroups", null);
      assertThat(groups.statusCode()).isEqualTo(400);
      assertThat(groups.body()).contains("only works with exactly one tenant", "\"code\":\"INVALID_DATA\"");
    } finally {
      csvProvider.setCsvFilename(oldCsv);
      generatedAccounts.setOutputFilename(oldAccounts);
    }
  }

  @Test
  void apiDocsGroups() throws Exception {
    final Client anonymous = new Client();
    // Group names go into the path URL-encoded, with spaces as %20.
    final HttpResponse<String> toro = anonymous.send("GET", "/v3/api-docs/JUST%20Toro%20API", null);
    assertThat(toro.statusCode()).as(toro.body()).isEqualTo(200);
    // server-filled authorization contexts are no documented parameters; ids are plain strings
    assertThat(toro.body()).contains("\"/api/v1/person/current\"", "\"oauth2\"", "\"name\":\"personId\",\"in\":\"path\",\"required\":true,\"schema\":{\"type\":\"string\"}")
      .doesNotContain("/internal/", "/profile/api/v1/", "\"authContext\"", "\"authCtx\"", "\"authCheckContext\"");
    final HttpResponse<String> profile = anonymous.send("GET", "/v3/api-docs/JUST%20Profile%20-%20Internal%20API", null);
    assertThat(profile.body()).contains("\"/profile/api/v1/").doesNotContain("\"/api/v1/person/current\"");
    final HttpResponse<String> config = anonymous.send("GET", "/v3/api-docs/swagger-config", null);
    assertThat(config.body()).contains("JUST Mobile - Internal API", "JUST Context - Internal API", "JUST Profile Migration API");
    // An unknown group name answers 404 rather than an empty document.
    assertThat(anonymous.send("GET", "/v3/api-docs/no-such-group", null).statusCode()).isEqualTo(404);
  }

  @Test
  void errorAnswersFollowTheirErrorCode() throws Exception {
    final TenantId tenant = tenant();
    final PersonId me = person(email("errors"), tenant);
    final String myId = "PROFILE," + me.getId();
    final Client admin = new Client().login(person(email("admin"), tenant, "ADMINISTRATOR"), tenant);
    final Client user = new Client().login(me, tenant);
    final Client anonymous = new Client();
    // Each row holds an answer, its expected status and its expected error code; every request is
    // sent while the array is built, before any check runs.
    final Object[][] cases = {
      // unreadable JSON
      {user.send("PUT", "/api/v1/person/" + myId + "/settings", "{no json"), 400, "INVALID_DATA"},
      // a missing request parameter
      {anonymous.send("GET", "/api/v1/account/unauthorized/registrationFieldsForTenant?tenantInvitation=x", null), 400,
        "MISSING_PARAMETER"},
      // a parameter of the wrong type
      {admin.send("GET", "/api/v1/person?offset=first&limit=5", null), 400, "INVALID_DATA"},
      // an IllegalArgumentException
      {anonymous.send("POST", "/internal/admin/flushCache/nobody", null), 400, "INVALID_DATA"},
      // not logged in
      {anonymous.send("GET", "/api/v1/person/current", null), 401, "UNAUTHORIZED"},
      // no permission
      {user.send("GET", "/api/v1/person?offset=0&limit=5", null), 403, "FORBIDDEN"},
      // unknown id
      {user.send("GET", "/api/v1/person/PROFILE," + Long.MAX_VALUE, null), 404, "NOT_FOUND"},
    };
    for (final Object[] c : cases) {
      // The unchecked cast is needed because the rows are Object[]; c[1] is a boxed Integer, and
      // assertThat's isEqualTo compares it with the boxed status.
      @SuppressWarnings("unchecked")
      final HttpResponse<String> answer = (HttpResponse<String>) c[0];
      assertThat(answer.statusCode()).as(answer.uri() + " " + answer.body()).isEqualTo(c[1]);
      // The error code is matched as a JSON field inside the body, whatever else the body holds.
      assertThat(answer.body()).as(answer.uri().toString()).contains("\"code\":\"" + c[2] + "\"");
    }
  }
}
