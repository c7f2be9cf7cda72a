/*
 * Integration tests that send raw HTTP requests to the internal SCIM user endpoint and check
 * status codes, response bodies and the stored person. Each request carries the tenant as a query
 * parameter, and the tests check the create, read, update, replace and delete cycle as well as how
 * missing tenants, foreign tenants, missing external ids and unknown ids are answered.
 */
package de.braretix.onx.scim;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;
import java.util.UUID;

import de.braretix.onx.ServerTestBase;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** SCIM user provisioning: /internal/profile/scim/users. */
class ScimJobsTest extends ServerTestBase {
  @Autowired
  PersonService personService;
  @Autowired
  PersonImportMappingDAO mappingDAO;

  /**
   * All requests in a test use this random tenant unless a test sends to another tenant on
   * purpose.
   */
  private final TenantId _tenant = TenantId.random();

  /**
   * A null tenant omits the tenantId parameter entirely, which the refusal tests use; otherwise
   * the tenant is appended as "?tenantId=" plus its string form.
   */
  private HttpResponse<String> send(final String method, final String path, final TenantId tenant, final String body)
    throws Exception {
    final String query = tenant == null ? "" : "?tenantId=" + tenant;
    // the requests declare JSON also without a body
    return http(request(method, "/internal/profile/scim/users" + path + query, body)
      .setHeader("Content-Type", "application/json"));
  }

  /**
   * Builds the user JSON by concatenation; a null external id leaves the externalId field out, and
   * first name and prefix are fixed.
   */
  private static String user(final String externalId, final String email, final String lastName, final boolean active) {
    return "{" + (externalId == null ? "" : "\"externalId\":\"" + externalId + "\",") + "\"firstName\":\"Ada\",\"lastName\":\""
      + lastName + "\",\"honorificPrefix\":\"Dr.\",\"email\":\"" + email + "\",\"active\":" + active + "}";
  }

  @Test
  void scimCreatesReadsReplacesAndDeletesUsers() throws Exception {
    final String email = "scim-" + UUID.randomUUID() + "@example.org";
    final String externalId = "scim-" + UUID.randomUUID();

    // A new external id creates the person (201); the person is then found by email in the given
    // tenant with the prefix stored as title.
    final HttpResponse<String> created = send("POST", "", _tenant, user(externalId, email, "Lovelace", true));
    assertThat(created.statusCode()).isEqualTo(201);
    assertThat(created.body()).contains(externalId, email);
    final DBPerson person = personService.getPersonByEmail(email);
    assertThat(person.getTenantId()).isEqualTo(_tenant);
    assertThat(person.getTitle()).isEqualTo("Dr.");
    // Requests for this user append "/" plus the string form of the person's profile id.
    final String id = "/" + person.getId().asProfileId();

    final HttpResponse<String> read = send("GET", id, _tenant, null);
    assertThat(read.statusCode()).isEqualTo(200);
    assertThat(read.body()).contains(externalId);
    // another tenant may not read it
    assertThat(send("GET", id, TenantId.random(), null).statusCode()).isEqualTo(500);

    // a second POST with the same external id updates the user
    assertThat(send("POST", "", _tenant, user(externalId, email, "King", true)).statusCode()).isEqualTo(200);
    // The second POST with the same external id changed the stored last name.
    assertThat(personService.getPersonById(person.getId()).getLastName()).isEqualTo("King");

    final String newExternalId = "scim-" + UUID.randomUUID();
    // PUT replaces the user: the person becomes inactive and the import mapping now holds the new
    // external id.
    final HttpResponse<String> replaced = send("PUT", id, _tenant, user(newExternalId, email, "Byron", false));
    assertThat(replaced.statusCode()).isEqualTo(200);
    assertThat(personService.getPersonById(person.getId()).isActive()).isFalse();
    assertThat(mappingDAO.getExternalId(person.getId())).isEqualTo(newExternalId);

    // Deleting from another tenant is refused with 500; from the owning tenant it succeeds and
    // marks the person deleted.
    assertThat(send("DELETE", id, TenantId.random(), null).statusCode()).isEqualTo(500);
    assertThat(send("DELETE", id, _tenant, null).statusCode()).isEqualTo(200);
    assertThat(personService.getPersonById(person.getId()).isDeleted()).isTrue();
  }

  @Test
  void scimRefusesIncompleteRequests() throws Exception {
    final String email = "scim-" + UUID.randomUUID() + "@example.org";
    // A POST without a tenant is refused with 500.
    assertThat(send("POST", "", null, user("x-" + UUID.randomUUID(), email, "L", true)).statusCode()).isEqualTo(500);
    // a new user needs an external id
    assertThat(send("POST", "", _tenant, user(null, email, "L", true)).statusCode()).isBetween(400, 500);
    // Neither refused POST created a person for this email.
    assertThat(personService.getPersonByEmail(email)).isNull();

    final String externalId = "scim-" + UUID.randomUUID();
    assertThat(send("POST", "", _tenant, user(externalId, email, "L", true)).statusCode()).isEqualTo(201);
    final String id = "/" + personService.getPersonByEmail(email).getId().asProfileId();
    // An id with no matching profile gives 404 on PUT and GET but 200 on DELETE.
    assertThat(send("PUT", "/PROFILE,999999999", _tenant, user(externalId, email, "L", true)).statusCode()).isEqualTo(404);
    // PUT without a tenant, with another tenant, or without an external id is refused with 400.
    assertThat(send("PUT", id, null, user(externalId, email, "L", true)).statusCode()).isEqualTo(400);
    assertThat(send("PUT", id, TenantId.random(), user(externalId, email, "L", true)).statusCode()).isEqualTo(400);
    assertThat(send("PUT", id, _tenant, user(null, email, "L", true)).statusCode()).isEqualTo(400);
    assertThat(send("GET", "/PROFILE,999999999", _tenant, null).statusCode()).isEqualTo(404);
    assertThat(send("DELETE", "/PROFILE,999999999", _tenant, null).statusCode()).isEqualTo(200);
  }
}
