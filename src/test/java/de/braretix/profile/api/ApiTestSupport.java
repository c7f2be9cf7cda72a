/*
 * Base class for HTTP API tests that need real, logged-in persons. createProfile calls the
 * internal profile creation endpoint without a session; user() then logs the new person in by
 * posting a login JWT to /login/jwt and keeps the JUST_SESSION cookie. call and postImage send
 * requests carrying that cookie, and admin() first makes a user and then grants the administrator
 * role and the tenant's manage role.
 */
package de.braretix.profile.api;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;

import de.braretix.onx.ServerTestBase;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.security.jwt.JwtService;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.Role;

/**
 * Persons made through the internal profile creation, logged in by the program's external JWT login.
 */
public abstract class ApiTestSupport extends ServerTestBase {
  /**
   * Every created person gets this password; tests reuse it as the current password for e-mail and
   * password changes.
   */
  protected static final String PASSWORD = "Secret123!x";

  @Autowired
  protected PersonRoleService personRoleService;
  @Autowired
  protected JwtService jwtService;
  @Autowired
  protected SingleRoleAssignmentProducer roleProducer;

  /** A person as a test sees it: id, e-mail, tenant and the session cookie of its login. */
  protected record User(long id, String email, TenantId tenant, String cookie) {
    /**
     * The "PROFILE,<id>" form the profile API uses in its paths.
     */
    public String profile() {
      return "PROFILE," + id;
    }
  }

  protected HttpResponse<String> createProfile(final String email, final TenantId tenant) throws Exception {
    // Sent without a user, so no session cookie goes with the request.
    return call("POST", "/rest/internal/profile/createprofile", null, "{\"firstName\":\"Bob\",\"lastName\":\"User\",\"email\":\""
      + email + "\",\"tenantId\":\"" + tenant.asString() + "\",\"password\":\"" + PASSWORD + "\",\"termsAccepted\":true}");
  }

  /** A new person of the tenant, logged in. */
  protected User user(final TenantId tenant) throws Exception {
    final String email = "api-" + UUID.randomUUID() + "@example.org";
    final HttpResponse<String> created = createProfile(email, tenant);
    // as(created.body()) puts the response body into the failure message.
    assertThat(created.statusCode()).as(created.body()).isEqualTo(200);
    // The body is the quoted "PROFILE,<digits>"; dropping every non-digit leaves the id, e.g.
    // "\"PROFILE,42\"" gives 42. This only works because the prefix holds no digits.
    final long id = Long.parseLong(created.body().replaceAll("\\D", ""));
    final HttpResponse<String> login = http(HttpRequest.newBuilder(url("/login/jwt"))
      .header("Authorization", "Bearer " + jwtService.createLoginJWT(new PersonId(id), tenant, 5))
      .POST(HttpRequest.BodyPublishers.noBody()));
    assertThat(login.statusCode()).isEqualTo(200);
    // If several JUST_SESSION cookies are set, the last one is kept; orElseThrow fails the test if
    // none is set.
    final String session = login.headers().allValues("set-cookie").stream().filter(c -> c.startsWith("JUST_SESSION="))
      .reduce((a, b) -> b).orElseThrow();
    // Keeps only "name=value" before the first ';', dropping the cookie attributes so the pair can
    // be sent back as a Cookie header.
    return new User(id, email, tenant, session.substring(0, session.indexOf(';')));
  }

  /** A new administrator of the tenant who also manages it in the permission service. */
  protected User admin(final TenantId tenant) throws Exception {
    final User admin = user(tenant);
    // The role is looked up by name; valueOf throws if no ADMINISTRATOR constant exists.
    personRoleService.addPersonRoles(new PersonId(admin.id()), Set.of(PersonRole.valueOf("ADMINISTRATOR")),
      EverythingAllowedAuthorizationCheckContext.INSTANCE);
    // waitForOffsets is called before returning, so the caller goes on only after that step has
    // completed.
    roleProducer.addRoleReplacement(Role.manage(tenant.asString()), Role.profileRole(admin.id())).waitForOffsets();
    return admin;
  }

  protected HttpResponse<String> call(final String method, final String path, final User user, final String json)
    throws Exception {
    final HttpRequest.Builder request = request(method, path, json);
    // A null user sends the request without any cookie, which tests use for unauthenticated calls.
    if (user != null) {
      request.header("Cookie", user.cookie());
    }
    return http(request);
  }

  /** A multipart POST of a 1x1 PNG as the part "image". */
  protected HttpResponse<String> postImage(final String path, final User user) throws Exception {
    // A random boundary, so it cannot appear inside the image bytes.
    final String boundary = "apis-" + UUID.randomUUID();
    final java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
    // getBytes uses the default charset, which does not matter here because the header text is
    // plain ASCII.
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\n"
      + "Content-Type: image/png\r\n\r\n").getBytes());
    body.write(Base64.getDecoder().decode(
      "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
    // The closing delimiter ends with "--", as multipart/form-data requires.
    body.write(("\r\n--" + boundary + "--\r\n").getBytes());
    // Unlike call, this needs a non-null user, since its cookie is read unconditionally.
    return http(HttpRequest.newBuilder(url(path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
      .header("Cookie", user.cookie()).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
  }
}
