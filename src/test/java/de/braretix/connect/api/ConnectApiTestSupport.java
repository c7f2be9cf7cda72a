/*
 * Helpers shared by the connect API tests. They register persons through the program's
 * registration service and give each of them roles. Client wraps an HTTP client with its own
 * cookie store. Once a Client has logged in by the program's JWT login, its later requests run as
 * that person. A test makes its persons first and then logs a Client in for each one.
 */
package de.braretix.connect.api;

import static org.assertj.core.api.Assertions.assertThat;
import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.UUID;
import com.google.common.collect.ImmutableSet;
import de.braretix.onx.ServerTestBase;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.security.jwt.JwtService;
import org.springframework.beans.factory.annotation.Autowired;

/** What the connect API's tests share: persons made through the program and clients that log in as them. */
abstract class ConnectApiTestSupport extends ServerTestBase {
  /**
   * Every person that person(...) registers gets this password.
   */
  static final String PASSWORD = "Secret-Pass-123!";

  @Autowired RegistrationService registration;
  @Autowired PersonService persons;
  @Autowired PersonRoleService roles;
  @Autowired JwtService jwt;

  /** A client of its own (own session); after login(...) it is that person. */
  protected final class Client {
    /**
     * Each Client has its own cookie manager, so the session cookie from login stays with that
     * client, and two clients act as two separate sessions.
     */
    final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    HttpResponse<String> send(final String method, final String path, final String json) throws Exception {
      // ServerTestBase.request adds the JSON content type only when json is not null; with null
      // the request has no body.
      return http.send(request(method, path, json).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Posts one file as multipart/form-data. */
    HttpResponse<String> upload(final String path, final String filename, final String content) throws Exception {
      // The boundary is "b" plus eight characters of a random UUID, e.g. b3f2a9c1b, so each upload
      // uses a fresh delimiter.
      final String boundary = "b" + unique();
      // The body is a single part named file, typed text/csv, and it ends with the boundary
      // followed by two dashes, as multipart/form-data requires.
      final String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
        + "\"\r\nContent-Type: text/csv\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
      return http.send(HttpRequest.newBuilder(url(path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
        .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    Client login(final PersonId person, final TenantId tenant) throws Exception {
      // The program's JwtService signs a login JWT for the person in the tenant, and the request
      // goes through the same path as a JWT given from outside.
      return login(jwt.createLoginJWT(person, tenant, 5));
    }

    /** Logs in by the program's JWT login with the login JWT. */
    Client login(final String loginJwt) throws Exception {
      final HttpResponse<String> login = http.send(HttpRequest.newBuilder(url("/login/jwt"))
        .header("Authorization", "Bearer " + loginJwt).POST(HttpRequest.BodyPublishers.noBody()).build(),
        HttpResponse.BodyHandlers.ofString());
      // The session exists only after a 200; the cookie manager then holds its cookie, so every
      // later call on this client runs as the person, and returning this allows chaining.
      assertThat(login.statusCode()).isEqualTo(200);
      return this;
    }
  }

  static String unique() {
    // The first eight characters of a random UUID are hex digits, e.g. 3f2a9c1b.
    return UUID.randomUUID().toString().substring(0, 8);
  }

  static String email(final String kind) {
    return kind + "-" + unique() + "@example.org";
  }

  PersonId person(final String email, final TenantId tenant, final String... personRoles) throws Exception {
    // Registers the person with the terms accepted.
    return person(true, email, tenant, personRoles);
  }

  PersonId person(final boolean termsAccepted, final String email, final TenantId tenant, final String... personRoles) throws Exception {
    final RegistrationModel model = new RegistrationModel();
    model.setFirstname("Cora");
    model.setLastname("Connect");
    model.setEmail(email);
    model.setPassword(PASSWORD);
    model.setTermsAccepted(termsAccepted);
    model.setTenantId(tenant);
    // Registers through the program's own service without an authorization check, so the profile
    // is stored the way the program stores it.
    final PersonId person = registration.createProfileWithoutAuthCheck(model).asPersonId();
    // With no role names no role call is made; each name must be an enum name of PersonRole,
    // because valueOf throws on any other, and the set collapses duplicates.
    if (personRoles.length > 0) {
      roles.addPersonRoles(person, Arrays.stream(personRoles).map(PersonRole::valueOf).collect(ImmutableSet.toImmutableSet()),
        EverythingAllowedAuthorizationCheckContext.INSTANCE);
    }
    return person;
  }
}
