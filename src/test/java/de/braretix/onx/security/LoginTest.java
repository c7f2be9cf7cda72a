/*
 * End-to-end tests of login and related security paths of the running server: form login with the
 * just-id cookie and JUST_SESSION session, JWT login by header or form parameter, LDAP login
 * through id mappings, the JWT key and client ids held in ZooKeeper, licence reporting,
 * impersonation, mobile logout, external-system credentials and token JSON. Each test registers
 * fresh people with random e-mails and tenants through register. It then drives the server over
 * HTTP with post and the base class's formLogin and http, and reads the answers back with cookie,
 * value and current. lastLogin waits for posted events to be handled before it reads the stored
 * last-login date.
 */
package de.braretix.onx.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.curator.framework.CuratorFramework;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableSet;

import de.braretix.jwtfilter.generator.JwtClaimsBuilder;
import de.braretix.jwtfilter.generator.JwtGenerator;
import de.braretix.jwtfilter.verifier.JwtVerificationConstraintBuilder;
import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.onx.ServerTestBase;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.NotFound;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.impersonation.ImpersonationService;
import de.braretix.onx.integration.business.ExternalSystemAuthenticator;
import de.braretix.onx.license.business.LicenseZookeeperService;
import de.braretix.onx.license.business.impl.LicenseServiceImpl;
import de.braretix.onx.license.shared.model.LicenseProblem;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.onx.zookeeper.JwtSigningKeyConfiguration;
import de.braretix.onx.zookeeper.OpenIdLoginConfiguration;
import de.braretix.standin.RemoteServicesStandIn;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.security.jwt.JwtService;
import de.braretix.onx.security.model.ExternalLoginAuthenticationToken;
import de.braretix.onx.security.model.jackson2.ExternalLoginAuthenticationTokenDeserializer;

/**
 * Login and security: username and password, the just-id cookie, the session, external JWTs, LDAP, the JWT
 * keys and client ids of ZooKeeper, the licence, impersonation, mobile logout and external-system credentials.
 */
class LoginTest extends ServerTestBase {
  /**
   * Every registered person gets this password, so formLogin(email, PASSWORD) is the successful
   * login in these tests.
   */
  static final String PASSWORD = "Geheim-Passwort-42!";

  @Autowired
  RegistrationService registration;
  @Autowired
  PersonReadDataService persons;
  @Autowired
  PersonWriteDataService personWriter;
  @Autowired
  PersonImportMappingDAO importMappings;
  @Autowired
  JwtService jwtService;
  @Autowired
  CuratorFramework curator;
  @Autowired
  JwtSigningKeyConfiguration signingKey;
  @Autowired
  OpenIdLoginConfiguration openIdLogin;
  @Autowired
  @Qualifier("signedJwtGenerator")
  JwtGenerator signedGenerator;
  @Autowired
  @Qualifier("signedJwtVerifier")
  JwtVerifier signedVerifier;
  @Autowired
  PersonService personService;
  @Autowired
  ClusterConfiguration clusterConfiguration;
  @Autowired
  ImpersonationService impersonation;
  @Autowired
  AuthorizationContextProvider contexts;
  @Autowired
  MobileLogoutService mobileLogout;
  @Autowired
  ExternalSystemAuthenticator externalSystems;
  @Autowired
  DataSource dataSource;
  @Autowired
  FileWatchService fileWatchService;
  @Autowired
  JCEventBus eventBus;

  /**
   * Creates a profile in the given tenant without an authorization check, with the terms accepted
   * and PASSWORD set, and returns the new person's id.
   */
  PersonId register(final String email, final TenantId tenant) throws Exception {
    final RegistrationModel model = new RegistrationModel();
    model.setFirstname("Lena");
    model.setLastname("Login");
    model.setEmail(email);
    model.setPassword(PASSWORD);
    model.setTermsAccepted(true);
    model.setTenantId(tenant);
    return registration.createProfileWithoutAuthCheck(model).asPersonId();
  }

  /** The person's last login as stored, once the events posted so far are handled. */
  Date lastLogin(final PersonId person) throws Exception {
    // Reading before the events are handled could return a stale null, making a successful login
    // look as if it had not been recorded.
    awaitEventsHandled();
    return new JdbcTemplate(dataSource).queryForObject("select last_login_date from person where id = ?", Date.class,
      person.getId());
  }

  static String email() {
    // A random address keeps each registration unique across tests and runs.
    return "login-" + UUID.randomUUID() + "@example.org";
  }

  HttpResponse<String> post(final String path, final String form, final String... headers) throws Exception {
    final HttpRequest.Builder request = HttpRequest.newBuilder(url(path))
      .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
    // Extra headers come as name and value pairs: post(path, "", "Authorization", "Bearer x") adds
    // one header. An odd count runs past the end of the array.
    for (int i = 0; i < headers.length; i += 2) {
      request.header(headers[i], headers[i + 1]);
    }
    return http(request);
  }

  /** The value of a Set-Cookie of the answer, with its attributes ("" if it is cleared), null if none. */
  static String cookie(final HttpResponse<String> response, final String name) {
    // Only cookies set for Path=/ count, whether that attribute sits in the middle ("Path=/;") or
    // at the end. For example, "just-id=abc; Path=/; HttpOnly" matches, but a cookie for Path=/api
    // does not.
    return response.headers().allValues("set-cookie").stream()
      .filter(c -> c.startsWith(name + "=") && (c.contains("Path=/;") || c.endsWith("Path=/"))).findFirst().orElse(null);
  }

  static String value(final String setCookie) {
    // Takes the text between the first '=' and the first ';': "just-id=abc; Path=/" gives "abc",
    // and a cleared "just-id=; ..." gives "". The header must contain a ';'.
    return setCookie.substring(setCookie.indexOf('=') + 1, setCookie.indexOf(';'));
  }

  /** The logged-in person as the API sees it in the session of the answer. */
  HttpResponse<String> current(final HttpResponse<String> login) throws Exception {
    // Only the session cookie is sent, so the answer shows the person held by the server session
    // and not the person in the just-id cookie.
    return http(HttpRequest.newBuilder(url("/api/v1/person/current"))
      .header("Cookie", "JUST_SESSION=" + value(cookie(login, "JUST_SESSION"))));
  }

  @Test
  void passwordLoginIssuesCookieAndSessionAndLogoutClearsThem() throws Exception {
    final String email = email();
    final PersonId person = register(email, TenantId.random());
    // A person who has just been registered has no login date yet.
    assertThat(lastLogin(person)).isNull();

    final HttpResponse<String> login = formLogin(email, PASSWORD);
    assertThat(login.statusCode()).isEqualTo(200);
    assertThat(lastLogin(person)).isNotNull();
    final String justId = cookie(login, "just-id");
    // just-id must be HttpOnly, valid for the whole site, and without Max-Age, which makes it a
    // cookie that ends with the browser session.
    assertThat(justId).contains("HttpOnly").contains("Path=/").doesNotContain("Max-Age");
    final HttpResponse<String> current = current(login);
    // The login headers and the body are attached to the failure message to help diagnose a failed
    // session lookup.
    assertThat(current.statusCode()).as(login.headers() + "\n" + current.body()).isEqualTo(200);
    assertThat(current.body()).as(current.headers().toString()).contains("PROFILE," + person.getId());

    // the cookie's JWT is one the program's external login accepts for the same person
    final HttpResponse<String> byCookieJwt = post("/login/jwt", "", "Authorization", "Bearer " + value(justId));
    assertThat(byCookieJwt.statusCode()).isEqualTo(200);
    assertThat(current(byCookieJwt).body()).contains("PROFILE," + person.getId());

    // The logout sends both cookies, as a browser would.
    final HttpResponse<String> logout = post("/logout", "", "Cookie",
      "JUST_SESSION=" + value(cookie(login, "JUST_SESSION")) + "; just-id=" + value(justId));
    assertThat(logout.statusCode()).isEqualTo(200);
    // Clearing means an empty value plus an Expires date at the start of the Unix epoch.
    assertThat(cookie(logout, "just-id")).startsWith("just-id=;").contains("Expires=Thu, 01 Jan 1970");
    // The old session must no longer be accepted after logout.
    assertThat(http(HttpRequest.newBuilder(url("/api/v1/person/current"))
      .header("Cookie", "JUST_SESSION=" + value(cookie(login, "JUST_SESSION")))).statusCode()).isNotEqualTo(200);
  }

  @Test
  void legacyMd5HashIsAcceptedAndUpgraded() throws Exception {
    final String email = email();
    final PersonId person = register(email, TenantId.random());
    // Builds the legacy stored form salt + "$" + Base64(MD5(salt bytes, then password bytes)). The
    // 16-byte MD5 digest encodes to 24 Base64 characters ending in "==", and substring drops those
    // two padding characters, leaving 22.
    final String salt = "AbCdE";
    final MessageDigest md5 = MessageDigest.getInstance("MD5");
    md5.update(salt.getBytes(StandardCharsets.UTF_8));
    final String digest = Base64.getEncoder().encodeToString(md5.digest(PASSWORD.getBytes(StandardCharsets.UTF_8)));
    personWriter.updatePassword(person, salt + "$" + digest.substring(0, digest.length() - 2));

    // A login with the legacy hash succeeds and replaces it with a hash starting with "$2", the
    // bcrypt prefix.
    assertThat(formLogin(email, PASSWORD).statusCode()).isEqualTo(200);
    final String upgraded = persons.getPersonById(person).getPasswordHash();
    assertThat(upgraded).startsWith("$2");
    // A second login keeps that same hash, so the upgrade happens once and is not rehashed on
    // every login.
    assertThat(formLogin(email, PASSWORD).statusCode()).isEqualTo(200);
    assertThat(persons.getPersonById(person).getPasswordHash()).isEqualTo(upgraded);
  }

  @Test
  void refusedLoginsClearTheCookie() throws Exception {
    final String email = email();
    register(email, TenantId.random());
    // A stale just-id cookie is sent so that the 401 answer has to clear it.
    final HttpResponse<String> wrongPassword = post("/login", "username=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
      + "&password=wrong", "Cookie", "just-id=earlier");
    assertThat(wrongPassword.statusCode()).isEqualTo(401);
    assertThat(cookie(wrongPassword, "just-id")).contains("Expires=Thu, 01 Jan 1970");
    // Unknown and blank usernames are refused in the same way.
    assertThat(formLogin("nobody-" + UUID.randomUUID() + "@example.org", PASSWORD).statusCode()).isEqualTo(401);
    assertThat(formLogin(" ", PASSWORD).statusCode()).isEqualTo(401);

    // a blocked person, by password and by JWT
    final String blocked = email();
    final TenantId tenant = TenantId.random();
    final PersonId blockedId = register(blocked, tenant);
    awaitEventsHandled();
    personWriter.updatePersonBlocked(blockedId, true);
    assertThat(formLogin(blocked, PASSWORD).statusCode()).isEqualTo(401);
    // A login JWT issued by the server itself for the blocked person is refused as well.
    assertThat(post("/login/jwt", "jwt=" + jwtService.createLoginJWT(blockedId, tenant, 5)).statusCode()).isEqualTo(401);

    // a person of no tenant who is no system administrator
    final String tenantless = email();
    final DBPerson withoutTenant = persons.getPersonById(register(tenantless, TenantId.random()));
    // The tenant is removed through updatePerson; without a tenant and without the system
    // administrator role, the login must fail.
    withoutTenant.setTenantId(null);
    personWriter.updatePerson(withoutTenant, null);
    assertThat(formLogin(tenantless, PASSWORD).statusCode()).isEqualTo(401);
  }

  @Test
  void externalJwtLoginByHeaderOrParameter() throws Exception {
    final TenantId tenant = TenantId.random();
    final PersonId person = register(email(), tenant);
    final String jwt = jwtService.createLoginJWT(person, tenant, 5);

    final HttpResponse<String> byHeader = post("/login/jwt", "", "Authorization", "Bearer " + jwt);
    assertThat(byHeader.statusCode()).isEqualTo(200);
    assertThat(lastLogin(person)).isNotNull();
    assertThat(cookie(byHeader, "just-id")).contains("HttpOnly");
    assertThat(current(byHeader).body()).contains("PROFILE," + person.getId());
    // The same JWT works a second time, this time as a form parameter, so a single use does not
    // consume it.
    final HttpResponse<String> byParameter = post("/login/jwt", "jwt=" + jwt);
    assertThat(byParameter.statusCode()).isEqualTo(200);
    assertThat(current(byParameter).body()).contains("PROFILE," + person.getId());

    // a header that is no Bearer header is not read past, even with a good parameter
    assertThat(post("/login/jwt", "jwt=" + jwt, "Authorization", "Basic " + jwt).statusCode()).isEqualTo(401);
    // A request with neither a header nor a parameter is refused.
    assertThat(post("/login/jwt", "").statusCode()).isEqualTo(401);
    // Replacing the last four characters breaks the signature.
    assertThat(post("/login/jwt", "jwt=" + jwt.substring(0, jwt.length() - 4) + "AAAA").statusCode()).isEqualTo(401);
    // A correctly issued JWT for an id that no person has is refused.
    assertThat(post("/login/jwt", "jwt=" + jwtService.createLoginJWT(new PersonId(Long.MAX_VALUE), tenant, 5))
      .statusCode()).isEqualTo(401);
  }

  @Test
  void ldapLoginMapsTheEntryToAPersonThroughTheIdMapping() throws Exception {
    // The LDAP server is shared, so the people branch is added only when missing; adding an
    // existing entry would fail.
    if (LDAP.getEntry("ou=people," + LDAP_BASE) == null) {
      LDAP.add("dn: ou=people," + LDAP_BASE, "objectClass: organizationalUnit", "ou: people");
    }
    final String uid = "ldap-" + UUID.randomUUID();
    final String unmapped = uid + "-unmapped";
    // Both users get the same password, but only uid receives an id mapping below.
    for (final String user : new String[] {uid, unmapped}) {
      LDAP.add("dn: uid=" + user + ",ou=people," + LDAP_BASE, "objectClass: inetOrgPerson", "uid: " + user, "cn: " + user,
        "sn: Ldap", "userPassword: ldap-secret");
    }
    final PersonId person = register(email(), TenantId.random());
    importMappings.insertIdMapping(person, uid + "@example.org", new Date(), ImportMethod.LDAP);

    final HttpResponse<String> login = formLogin(uid, "ldap-secret");
    assertThat(login.statusCode()).isEqualTo(200);
    assertThat(lastLogin(person)).isNotNull();
    assertThat(current(login).body()).contains("PROFILE," + person.getId());
    assertThat(formLogin(uid, "wrong").statusCode()).isEqualTo(401);
    // The unmapped user exists in LDAP with the right password but has no person, so the login is
    // refused.
    assertThat(formLogin(unmapped, "ldap-secret").statusCode()).isEqualTo(401);
  }
  @Test
  void jwtSigningKeyAndClientIdsComeFromZooKeeper() throws Exception {
    // the signing key was created at start (nothing seeds it) and signs and verifies
    final byte[] stored = Base64.getDecoder().decode(curator.getData().forPath("/just/config/just/common/jwt/jwtSigningKey"));
    // The key is stored in ZooKeeper as Base64 and decodes to 32 bytes; the configuration bean
    // returns the same bytes.
    assertThat(stored).hasSize(32);
    assertThat(signingKey.getJWTSignatureKey()).get().isEqualTo(stored);
    // A token with subject "42" from the signed generator passes the signed verifier, which
    // requires a subject.
    final String signed = signedGenerator.generateJWT(new JwtClaimsBuilder().withSubject("42").withLifetime(1));
    assertThat(signedVerifier.verify(new JwtVerificationConstraintBuilder().withRequireSubject(), signed).getSubject())
      .isEqualTo("42");

    final String clientId = "client-" + UUID.randomUUID();
    // The client id is written with a surrounding space and newline; the exact comparison below
    // means the configuration trims the value. The node is created or overwritten, and parent
    // nodes are created if needed.
    curator.create().orSetData().creatingParentsIfNeeded().forPath("/just/config/just/toro/oauth/clientId",
      (" " + clientId + "\n").getBytes(StandardCharsets.UTF_8));
    // The configuration picks up the ZooKeeper change asynchronously, so it is polled for up to
    // ten seconds.
    await().atMost(Duration.ofSeconds(10)).until(() -> clientId.equals(openIdLogin.getOpenIdLoginClientId()));
    assertThat(openIdLogin.getOpenIdLoginClientId()).isEqualTo(clientId);
    // The mobile client id was never written and stays null.
    assertThat(openIdLogin.getOpenIdLoginMobileClientId()).isNull();
  }

  @Test
  void withoutAValidLicenseTheProblemIsReportedAndTheFileStillGoesToZooKeeperAlsoWhenEdited() throws Exception {
    // The test server runs without a valid licence, so the problems endpoint names
    // NO_VALID_LICENSE.
    final HttpResponse<String> problems = http(HttpRequest.newBuilder(url("/internal/license-problems")));
    assertThat(problems.statusCode()).isEqualTo(200);
    assertThat(problems.body()).contains("NO_VALID_LICENSE");

    final java.io.File file = java.nio.file.Files.createTempFile("license", ".properties").toFile();
    final byte[] content = ("domains=example.org\nusers=0\nsignature=" + Base64.getEncoder().encodeToString(new byte[256]))
      .getBytes(StandardCharsets.UTF_8);
    java.nio.file.Files.write(file.toPath(), content);
    // A licence service reads this temporary file through the shared file watch service, and
    // toZooKeeper copies that licence to ZooKeeper.
    final LicenseServiceImpl withFile = new LicenseServiceImpl(personService, fileWatchService, file.getPath(), "");
    final LicenseZookeeperService toZooKeeper = new LicenseZookeeperService(withFile, curator, clusterConfiguration);
    toZooKeeper.copyLicenseToZookeeper();
    // The file is copied byte for byte even though its licence check reports NO_VALID_LICENSE.
    assertThat(curator.getData().forPath("/just/config/just/common/license")).isEqualTo(content);
    assertThat(withFile.testLicense().get(0).getProblems()).containsExactly(LicenseProblem.NO_VALID_LICENSE);
    // an edited file goes to ZooKeeper at the file watch's next check (once a minute)
    eventBus.register(toZooKeeper);
    final byte[] edited = "domains=example.com\nsignature=AA==".getBytes(StandardCharsets.UTF_8);
    java.nio.file.Files.write(file.toPath(), edited);
    // Moving the modification time five seconds ahead makes the edit look newer even if both
    // writes land on the same timestamp.
    file.setLastModified(System.currentTimeMillis() + 5000);
    // Eighty seconds covers one full watch interval plus a margin.
    await().atMost(Duration.ofSeconds(80))
      .until(() -> java.util.Arrays.equals(curator.getData().forPath("/just/config/just/common/license"), edited));
  }

  @Test
  void impersonationGivesAShortLoginJwtOnlyToThoseWhoMay() throws Exception {
    final TenantId tenant = TenantId.random();
    final PersonId target = register(email(), tenant);
    // A context for a user who is not logged in may not impersonate anyone.
    assertThatThrownBy(() -> impersonation.becomeUser(contexts.getAuthorizationContextForNotLoggedInUser(), target))
      .isInstanceOf(PermissionDeniedException.class);

    // A context with the TECHNICAL role in the target's tenant receives a login JWT, which
    // /login/jwt accepts as the target person.
    final AuthorizationCheckContext technical =
      contexts.getAuthorizationCheckContextForRoles(tenant, ImmutableSet.of(PersonRole.valueOf("TECHNICAL")));
    final HttpResponse<String> login = post("/login/jwt", "jwt=" + impersonation.becomeUser(technical, target));
    assertThat(login.statusCode()).isEqualTo(200);
    assertThat(current(login).body()).contains("PROFILE," + target.getId());

    final DBPerson tenantless = persons.getPersonById(register(email(), tenant));
    tenantless.setTenantId(null);
    personWriter.updatePerson(tenantless, null);
    // the person read back may come from the cache for a moment after the update
    await().atMost(Duration.ofSeconds(10)).untilAsserted(() -> assertThatThrownBy(
      () -> impersonation.becomeUser(technical, tenantless.getId())).isInstanceOf(PermissionDeniedException.class));
    // An id that no person has gives NotFound rather than PermissionDeniedException.
    assertThatThrownBy(() -> impersonation.becomeUser(technical, new PersonId(Long.MAX_VALUE))).isInstanceOf(NotFound.class);
  }

  @Test
  void mobileLogoutAsksTheAuthService() throws Exception {
    final PersonId person = register(email(), TenantId.random());
    mobileLogout.logoutFromMobileDevices(person);
    // reduce((a, b) -> b) keeps the last matching DELETE, the one sent by this call; orElseThrow
    // fails the test if there is none.
    final RemoteServicesStandIn.Received deleted = STAND_IN.getReceived().stream()
      .filter(r -> r.service().equals("just-auth") && r.method().equals("DELETE")).reduce((a, b) -> b).orElseThrow();
    // The token path ends in the person's profile id string.
    assertThat(deleted.path()).isEqualTo("/token/mobile/" + person.asProfileId().asString());
    assertThat(mobileLogout.countMobileLogins(person)).isZero();
    STAND_IN.keep("just-auth" + deleted.path(), "{}");
    assertThat(mobileLogout.countMobileLogins(person)).isEqualTo(1);
  }

  @Test
  void externalSystemCredentialsAnswerOnlyTheirUrl() throws Exception {
    final java.net.URL base = new java.net.URL(STAND_IN.getBaseUrl("ext-" + UUID.randomUUID()));
    externalSystems.addExternalSystemCredentials(base, "robot", "robot-secret");
    // The request goes to the JVM-wide default Authenticator, which answers with the credentials
    // registered for this URL.
    final java.net.PasswordAuthentication answer = java.net.Authenticator.requestPasswordAuthentication("127.0.0.1", null,
      base.getPort(), "http", "realm", "basic", base, java.net.Authenticator.RequestorType.SERVER);
    assertThat(answer.getUserName()).isEqualTo("robot");
    assertThat(answer.getPassword()).isEqualTo("robot-secret".toCharArray());
    // A URL that only extends the registered one gets no answer, so a shared prefix does not
    // match.
    assertThat(java.net.Authenticator.requestPasswordAuthentication("127.0.0.1", null, base.getPort(), "http", "realm",
      "basic", new java.net.URL(base + "-other"), java.net.Authenticator.RequestorType.SERVER)).isNull();
  }
  @Test
  void externalLoginTokenIsReadFromJson() throws Exception {
    // Only this deserializer is registered, so readValue for the token class goes through it.
    final com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper()
      .registerModule(new com.fasterxml.jackson.databind.module.SimpleModule()
        .addDeserializer(ExternalLoginAuthenticationToken.class, new ExternalLoginAuthenticationTokenDeserializer()));
    // Unknown fields are ignored, while an empty or missing token raises IllegalArgumentException.
    assertThat(mapper.readValue("{\"token\":\"abc\",\"other\":1}", ExternalLoginAuthenticationToken.class).getToken())
      .isEqualTo("abc");
    assertThatThrownBy(() -> mapper.readValue("{\"token\":\"\"}", ExternalLoginAuthenticationToken.class))
      .isInstanceOf(IllegalArgumentException.class);
    assertThatThrownBy(() -> mapper.readValue("{}", ExternalLoginAuthenticationToken.class))
      .isInstanceOf(IllegalArgumentException.class);
  }
}
