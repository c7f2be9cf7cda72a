/*
 * Drives the connect API end to end over HTTP: registration, activation, password and email
 * changes, persons and their roles and settings, mobile app calls, translations, theme,
 * impersonation and the internal auth lookups. Each test builds its own tenant, often with an
 * invitation code, and its own persons. It acts through logged-in or anonymous clients and then
 * checks both the HTTP answer and the resulting state read back through services such as persons,
 * roles and personSettings. Mail-driven flows pull the code out of the last mail to an address and
 * replay it, usually after first showing that a copy with one altered character is refused without
 * effect.
 */
package de.braretix.connect.api;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.collect.ImmutableList;
import com.icegreen.greenmail.util.GreenMailUtil;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.tenantinvitation.business.impl.TenantInvitationService;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The connect API over HTTP: accounts, persons, settings, mobile apps, translations, theme,
 * impersonation and the internal auth-server lookups. Logged-in calls go through the program's JWT login
 * (/login/jwt) and the session it opens.
 */
class ConnectApiTest extends ConnectApiTestSupport {

  /**
   * Stores invitation codes, so anonymous registration can be tied to a test's own tenant.
   */
  @Autowired TenantInvitationService invitations;
  @Autowired PersonSettingService personSettings;

  /**
   * Creates a tenant and registers the given invitation code for it; registration calls that carry
   * this code land in the returned tenant.
   */
  TenantId tenant(final String invitation) {
    final TenantId tenant = tenant();
    invitations.upsertTenantInvitationCode(tenant, invitation);
    return tenant;
  }

  /** The text of the last mail sent to the address (waits up to 10 s for one). */
  static String lastMailTo(final String address) {
    // mailsTo waits until at least one mail has arrived; when several have, only the last is used.
    final List<MimeMessage> mails = mailsTo(address, 1, Duration.ofSeconds(10));
    // The raw body is returned, still with quoted-printable soft line breaks, which the callers
    // strip.
    return GreenMailUtil.getBody(mails.get(mails.size() - 1));
  }

  /** The code after the path in the last mail to the address. */
  static String mailedCode(final String address, final String path) {
    // Removing the "=\r\n" soft breaks first joins a code that the mail encoding split across
    // lines. The path is put into the pattern unquoted, which works for the plain-letter paths
    // used here. The pattern then takes exactly 48 characters from the letters, digits, "_" and
    // "-".
    final Matcher code = Pattern.compile(path + "/([A-Za-z0-9_-]{48})").matcher(lastMailTo(address).replace("=\r\n", ""));
    assertThat(code.find()).isTrue();
    return code.group(1);
  }

  /** The code with its first character changed. */
  static String otherCode(final String code) {
    // Any code starting with "A" gets "B" in front, every other code gets "A", so the result
    // always differs from the input. For example "Axyz" gives "Bxyz" and "Qxyz" gives "Axyz".
    return (code.startsWith("A") ? "B" : "A") + code.substring(1);
  }

  /**
   * Fields are keyed by the tab, section and field names that registrationFieldsForTenant returns.
   * Email and password are inserted without escaping, so they must hold no quote or backslash. The
   * terms field is always true.
   */
  static String registrationBody(final String email, final String password) {
    return "{\"baseDataTab\":{\"baseDataSection\":{\"person.firstname\":\"Ann\",\"person.lastname\":\"Lee\",\"person.email\":\""
      + email + "\",\"person.password\":\"" + password + "\"}},\"termsTab\":{\"termsSection\":{\"person.terms\":true}}}";
  }

  @Test
  void selfRegistrationByInvitation() throws Exception {
    final String code = "inv-" + unique();
    final TenantId tenant = tenant(code);
    final Client anonymous = new Client();
    final HttpResponse<String> fields = anonymous.send("GET",
      "/api/v1/account/unauthorized/registrationFieldsForTenant?locale=en&tenantInvitation=" + code, null);
    assertThat(fields.statusCode()).isEqualTo(200);
    assertThat(fields.body()).contains("\"name\":\"baseDataTab\"", "\"name\":\"person.email\"", "\"name\":\"person.password\"");
    // An invitation code that exists for no tenant already fails when the form is fetched.
    assertThat(anonymous.send("GET", "/api/v1/account/unauthorized/registrationFieldsForTenant?locale=en&tenantInvitation=wrong-"
      + code, null).statusCode()).isEqualTo(403);

    final String email = email("reg");
    final HttpResponse<String> registered = anonymous.send("PUT",
      "/api/v1/account/unauthorized/registerForTenant?locale=en&tenantInvitation=" + code, registrationBody(email, PASSWORD));
    // With opt-in left off, registration makes the account usable straight away.
    assertThat(registered.body()).contains("\"accountStatus\":\"READY_FOR_LOGIN\"");
    assertThat(persons.getPersonByEmail(email).getTenantId()).isEqualTo(tenant);

    // empty fields are answered with their errors, and nobody is registered
    final HttpResponse<String> empty = anonymous.send("PUT",
      "/api/v1/account/unauthorized/registerForTenant?locale=en&tenantInvitation=" + code, "{\"baseDataTab\":{\"baseDataSection\":{}}}");
    // Missing fields come back as an ordinary 200 answer holding an error map per field and a null
    // personId, not as an HTTP error.
    assertThat(empty.statusCode()).isEqualTo(200);
    assertThat(empty.body()).contains("\"person.email\":[\"isMandatory\"]").contains("\"personId\":null");
    // a wrong invitation registers nobody
    final String other = email("reg");
    assertThat(anonymous.send("PUT", "/api/v1/account/unauthorized/registerForTenant?locale=en&tenantInvitation=wrong-" + code,
      registrationBody(other, PASSWORD)).statusCode()).isEqualTo(403);
    // Checked through the service as well, since a 403 alone would not show that no person was
    // stored.
    assertThat(persons.getPersonByEmail(other)).isNull();
  }

  @Test
  void registrationWithOptInWaitsForActivationAndMailsTheLinkAgainOnRequest() throws Exception {
    final String code = "inv-" + unique();
    tenant(code);
    final String email = email("optin");
    // Switched on before registering, because the account status is decided at registration.
    setting("Settings/Registration/activation via opt-in enabled", "true");
    final Client anonymous = new Client();
    assertThat(anonymous.send("PUT", "/api/v1/account/unauthorized/registerForTenant?locale=en&tenantInvitation=" + code,
      registrationBody(email, PASSWORD)).body()).contains("\"accountStatus\":\"ACCOUNT_INACTIVE\"");
    assertThat(persons.getPersonByEmail(email).isActive()).isFalse();
    assertThat(mailsTo(email, 1, Duration.ofSeconds(10))).hasSize(1);
    assertThat(anonymous.send("POST", "/api/v1/account/unauthorized/" + email + "/requestActivation", null).body())
      .isEqualTo("\"SUCCESS\"");
    // Each activation request sends another mail, so two are waited for; mailedCode below then
    // reads the newer one.
    assertThat(mailsTo(email, 2, Duration.ofSeconds(10))).hasSize(2);
    final String activation = mailedCode(email, "activateAccount");
    final HttpResponse<String> wrong = anonymous.send("POST", "/api/v1/account/unauthorized/" + otherCode(activation)
      + "/activateAccount", null);
    assertThat(wrong.statusCode()).isEqualTo(403);
    assertThat(wrong.body()).contains("ACCOUNT_ACTIVATED_OR_INEXISTENT");
    // Form login stays refused as long as the account is inactive.
    assertThat(formLogin(email, PASSWORD).statusCode()).isEqualTo(401);
    assertThat(anonymous.send("POST", "/api/v1/account/unauthorized/" + activation + "/activateAccount", null).body())
      .isEqualTo("\"SUCCESS\"");
    assertThat(formLogin(email, PASSWORD).statusCode()).isEqualTo(200);
  }

  @Test
  void passwordResetByMailedCode() throws Exception {
    final String email = email("reset");
    person(email, tenant("inv-" + unique()));
    final Client anonymous = new Client();
    assertThat(anonymous.send("POST", "/api/v1/account/unauthorized/" + email + "/requestNewPassword", null).statusCode())
      .isEqualTo(200);
    final String mail = lastMailTo(email);
    assertThat(mail).isNotNull();
    // Looser than the pattern in mailedCode: after "setNewPassword" it skips, as little as it can,
    // anything but whitespace, quotes and "<". It then needs "/" or "=" and at least 8 code
    // characters, so the code is found in a path or a query form.
    final Matcher code = Pattern.compile("setNewPassword[^\\s\"<]*?[/=]([A-Za-z0-9_-]{8,})").matcher(mail.replace("=\r\n", ""));
    assertThat(code.find()).as(mail).isTrue();

    // an insecure password is refused and leaves the code usable; a used code is spent
    assertThat(anonymous.send("POST", "/api/v1/account/unauthorized/" + code.group(1) + "/setNewPassword",
      "{\"password\":\"abc\"}").body()).contains("PASSWORD_INSECURE");
    final HttpResponse<String> set = anonymous.send("POST", "/api/v1/account/unauthorized/" + code.group(1) + "/setNewPassword",
      "{\"password\":\"Another-Pass-456!\"}");
    assertThat(set.body()).isEqualTo("\"SUCCESS\"");
    assertThat(formLogin(email, "Another-Pass-456!").statusCode()).isEqualTo(200);
    assertThat(formLogin(email, PASSWORD).statusCode()).isEqualTo(401);
    final HttpResponse<String> again = anonymous.send("POST", "/api/v1/account/unauthorized/" + code.group(1) + "/setNewPassword",
      "{\"password\":\"Third-Pass-789!\"}");
    // A spent code is answered 406 with WRONG_FORMAT, the same status as an altered code on the
    // newMail path.
    assertThat(again.statusCode()).isEqualTo(406);
    assertThat(again.body()).contains("WRONG_FORMAT");
  }

  @Test
  void oneClickUnsubscribeTurnsNotificationMailsOff() throws Exception {
    final String email = email("unsub");
    final PersonId person = person(email, tenant("inv-" + unique()));
    assertThat(persons.isEmailNotificationEnabled(person)).isTrue();
    final Client anonymous = new Client();
    // a token that is no token is ignored
    assertThat(anonymous.send("POST", "/api/v1/account/unauthorized/oneclickunsubscribe/not-a-token", null).statusCode()).isEqualTo(200);
    assertThat(persons.isEmailNotificationEnabled(person)).isTrue();

    // A real token comes from the support helper for this address and the NOTIFICATIONS mail type.
    final String token = oneClickUnsubscribeToken(email, MailService.MailNotificationType.NOTIFICATIONS);
    assertThat(anonymous.send("POST", "/api/v1/account/unauthorized/oneclickunsubscribe/" + token, null).statusCode()).isEqualTo(200);
    assertThat(persons.isEmailNotificationEnabled(person)).isFalse();
  }

  @Test
  void termsAcceptanceByLoginCode() throws Exception {
    final TenantId tenant = tenant("inv-" + unique());
    final PersonId person = person(false, email("terms"), tenant);
    final Client user = new Client().login(person, tenant);
    // without required terms there is nothing to accept
    assertThat(user.send("GET", "/api/v1/account/loginCode", null).body()).isEmpty();
    assertThat(user.send("PUT", "/api/v1/account/acceptTerms?loginCode=x", null).statusCode()).isEqualTo(404);
    setting("Settings/Registration/terms acceptance required", "true");
    // The code arrives as a JSON string; the quotes are stripped before it goes into the query.
    final String loginCode = user.send("GET", "/api/v1/account/loginCode", null).body().replace("\"", "");
    assertThat(loginCode).isNotEmpty();
    // the code of another person accepts nothing
    final String othersCode = persons.generateLoginCode(person(email("other"), tenant));
    assertThat(user.send("PUT", "/api/v1/account/acceptTerms?loginCode=" + othersCode, null).body()).contains("Failed to accept terms");
    // isNotEqualTo(TRUE) lets a null as well as false pass, so nothing is assumed about the
    // starting value.
    assertThat(persons.getPersonById(person).getTermsAccepted()).isNotEqualTo(Boolean.TRUE);
    final HttpResponse<String> accepted = user.send("PUT", "/api/v1/account/acceptTerms?loginCode=" + loginCode, null);
    assertThat(accepted.statusCode()).as(accepted.body()).isEqualTo(200);
    assertThat(accepted.body()).contains("\"profileId\":\"PROFILE," + person.getId() + "\"", "\"termsAcceptanceStatus\":\"ACCEPTED\"");
    assertThat(persons.getPersonById(person).getTermsAccepted()).isTrue();
  }

  @Test
  void emailRegisteredCheckIsForAdministrators() throws Exception {
    final TenantId tenant = tenant("inv-" + unique());
    final String email = email("known");
    final PersonId user = person(email, tenant);
    final Client admin = new Client().login(person(email("admin"), tenant, "ADMINISTRATOR"), tenant);
    // The answer is a bare JSON boolean, true for a known address and false otherwise.
    assertThat(admin.send("POST", "/api/v1/account/" + email + "/registered", null).body()).isEqualTo("true");
    assertThat(admin.send("POST", "/api/v1/account/" + email("unknown") + "/registered", null).body()).isEqualTo("false");
    assertThat(new Client().login(user, tenant).send("POST", "/api/v1/account/" + email + "/registered", null).statusCode())
      .isEqualTo(403);
    assertThat(new Client().send("POST", "/api/v1/account/" + email + "/registered", null).statusCode()).isEqualTo(401);
  }

  @Test
  void readPersons() throws Exception {
    final TenantId tenant = tenant("inv-" + unique());
    final PersonId me = person(email("me"), tenant);
    final PersonId other = person(email("other"), tenant);
    final Client user = new Client().login(me, tenant);
    // Person ids in paths and bodies have the form "PROFILE,<numeric id>".
    final String otherId = "PROFILE," + other.getId();
    final HttpResponse<String> details = user.send("GET", "/api/v1/person/" + otherId, null);
    assertThat(details.body()).contains("\"id\":\"" + otherId + "\"", "\"firstname\":\"Cora\"", "\"mayChatWith\":true");
    // The batch read takes a JSON array of ids and returns every person asked for.
    assertThat(user.send("POST", "/api/v1/person/persons", "[\"" + otherId + "\",\"PROFILE," + me.getId() + "\"]").body())
      .contains(otherId, "PROFILE," + me.getId());
    assertThat(user.send("GET", "/api/v1/person/current", null).body()).contains("\"profileId\":\"PROFILE," + me.getId() + "\"",
      "\"tenantId\":\"" + tenant.asString() + "\"");
    assertThat(user.send("GET", "/api/v1/person/" + otherId + "/attributes", null).body()).contains("\"sections\"");
    // only administrators page through all ids
    assertThat(user.send("GET", "/api/v1/person?offset=0&limit=5", null).statusCode()).isEqualTo(403);
    final Client admin = new Client().login(person(email("admin"), tenant, "ADMINISTRATOR"), tenant);
    // A large limit and onlyActive=true: both new persons are active and must be in the page.
    final HttpResponse<String> page = admin.send("GET", "/api/v1/person?offset=0&limit=1000&onlyActive=true", null);
    assertThat(page.body()).contains(otherId, "PROFILE," + me.getId());
    // unknown or malformed ids
    assertThat(user.send("GET", "/api/v1/person/PROFILE," + Long.MAX_VALUE, null).statusCode()).isEqualTo(404);
    // An id without the "TYPE,number" shape is a 400, unlike a well-formed but unknown id, which
    // is a 404.
    assertThat(user.send("GET", "/api/v1/person/no-id", null).statusCode()).isEqualTo(400);
  }

  @Test
  void administerPersons() throws Exception {
    final TenantId tenant = tenant("inv-" + unique());
    final PersonId target = person(email("target"), tenant);
    final String targetId = "PROFILE," + target.getId();
    final Client admin = new Client().login(person(email("admin"), tenant, "ADMINISTRATOR"), tenant);

    assertThat(admin.send("PUT", "/api/v1/person/" + targetId + "/block", null).body()).isEqualTo("\"SUCCESS\"");
    assertThat(persons.getPersonById(target).isBlocked()).isTrue();
    assertThat(admin.send("PUT", "/api/v1/person/" + targetId + "/unblock", null).body()).isEqualTo("\"SUCCESS\"");
    assertThat(persons.getPersonById(target).isBlocked()).isFalse();

    // The assertions show that POST leaves exactly the listed roles, while the PUT below adds to
    // the roles already held.
    assertThat(admin.send("POST", "/api/v1/person/" + targetId + "/roles", "[\"TECHNICAL\"]").body()).isEqualTo("\"SUCCESS\"");
    assertThat(roles.getPersonRoles(target)).containsExactly(PersonRole.valueOf("TECHNICAL"));
    assertThat(admin.send("PUT", "/api/v1/person/" + targetId + "/roles", "[\"USER\"]").body()).isEqualTo("\"SUCCESS\"");
    assertThat(roles.getPersonRoles(target)).containsExactlyInAnyOrder(PersonRole.valueOf("TECHNICAL"), PersonRole.valueOf("USER"));

    // A partial update: typeInfo and id identify the person, and only the activation flag is
    // changed.
    final HttpResponse<String> deactivated = admin.send("PUT", "/api/v1/person/" + targetId,
      "{\"typeInfo\":\"PROFILE\",\"id\":\"" + targetId + "\",\"activated\":false}");
    assertThat(deactivated.statusCode()).as(deactivated.body()).isEqualTo(200);
    assertThat(persons.getPersonById(target).isActive()).isFalse();

    // a user may administer nobody
    final Client user = new Client().login(person(email("user"), tenant), tenant);
    assertThat(user.send("PUT", "/api/v1/person/" + targetId + "/block", null).statusCode()).isEqualTo(403);
    assertThat(user.send("PUT", "/api/v1/person/" + targetId + "/roles", "[\"ADMINISTRATOR\"]").statusCode()).isEqualTo(403);
    // Checked through the service, so the 403 is shown to have left the roles unchanged.
    assertThat(roles.getPersonRoles(target)).doesNotContain(PersonRole.valueOf("ADMINISTRATOR"));
  }

  @Test
  void personalSettingsAndTranslationLanguage() throws Exception {
    final TenantId tenant = tenant("inv-" + unique());
    final PersonId me = person(email("settings"), tenant);
    final String myId = "PROFILE," + me.getId();
    final Client user = new Client().login(me, tenant);
    // The language set here is stored and read back below as the BACKEND_TRANSLATION_LANGUAGE
    // setting.
    assertThat(user.send("PUT", "/api/v1/person/" + myId + "/translationLanguage?translationLanguage=FR", null).statusCode())
      .isEqualTo(200);
    // The answer holds the settings after the change, including the key just written.
    assertThat(user.send("PUT", "/api/v1/person/" + myId + "/settings", "{\"LAST_USED_APP\":\"wiki\"}").body())
      .contains("\"LAST_USED_APP\":\"wiki\"");
    assertThat(user.send("GET", "/api/v1/person/" + myId + "/settings", null).body())
      .contains("\"LAST_USED_APP\":\"wiki\"", "\"BACKEND_TRANSLATION_LANGUAGE\":\"FR\"");
    // unknown keys and others' settings are refused
    assertThat(user.send("PUT", "/api/v1/person/" + myId + "/settings", "{\"NO_SUCH_KEY\":\"x\"}").statusCode()).isEqualTo(400);
    final PersonId other = person(email("other"), tenant);
    assertThat(user.send("GET", "/api/v1/person/PROFILE," + other.getId() + "/settings", null).statusCode()).isEqualTo(403);
    assertThat(user.send("PUT", "/api/v1/person/PROFILE," + other.getId() + "/translationLanguage?translationLanguage=FR", null)
      .statusCode()).isEqualTo(403);
    // The refused write must leave the other person's translation language empty.
    assertThat(personSettings.getTranslationLanguage(other)).isEmpty();
  }

  @Test
  void mobileApps() throws Exception {
    final TenantId tenant = tenant("inv-" + unique());
    final String email = email("mobile");
    final PersonId me = person(email, tenant);
    final Client user = new Client().login(me, tenant);
    assertThat(user.send("GET", "/api/v1/mobileapps/info", null).body()).contains("\"email\":\"" + email + "\"",
      "\"profileId\":\"PROFILE," + me.getId() + "\"", "\"deviceLockRequired\"");
    final HttpResponse<String> terms = user.send("GET", "/api/v1/mobileapps/terms", null);
    assertThat(terms.statusCode()).isEqualTo(200);
    assertThat(terms.body()).contains("<html", "Legal Agreement");
    assertThat(user.send("PUT", "/api/v1/mobileapps/terms/accept", null).body()).contains("\"termsAcceptanceRequired\":false");

    // wrong current password: nothing changes
    assertThat(user.send("PUT", "/api/v1/mobileapps/password", "{\"password\":\"wrong\",\"newPassword\":\"Mobile-Pass-789!\"}").body())
      .contains("WRONG_PASSWORD");
    final HttpResponse<String> insecure = user.send("PUT", "/api/v1/mobileapps/password", "{\"password\":\"" + PASSWORD + "\",\"newPassword\":\"abc\"}");
    assertThat(insecure.statusCode()).isEqualTo(400);
    // An insecure new password is a 400 VALIDATION_ERROR that lists its reasons.
    assertThat(insecure.body()).contains("\"code\":\"VALIDATION_ERROR\"", "\"reasons\":[");
    assertThat(user.send("PUT", "/api/v1/mobileapps/password", "{\"password\":\"" + PASSWORD + "\",\"newPassword\":\"Mobile-Pass-789!\"}")
      .statusCode()).isEqualTo(200);
    assertThat(formLogin(email, "Mobile-Pass-789!").statusCode()).isEqualTo(200);
    final HttpResponse<String> noEmail = user.send("PUT", "/api/v1/mobileapps/email",
      "{\"password\":\"Mobile-Pass-789!\",\"email\":\"no-email\"}");
    assertThat(noEmail.statusCode()).isEqualTo(400);
    assertThat(noEmail.body()).contains("\"code\":\"VALIDATION_ERROR\"");
    final String newEmail = email("moved");
    // The change is confirmed by a code mailed to the new address. Until it is used, only the old
    // address logs in.
    final HttpResponse<String> changed = user.send("PUT", "/api/v1/mobileapps/email",
      "{\"password\":\"Mobile-Pass-789!\",\"email\":\"" + newEmail + "\"}");
    assertThat(changed.statusCode()).as(changed.body()).isEqualTo(200);
    final String code = mailedCode(newEmail, "newMail");
    // Sent through the logged-in client, though the path is one of the unauthorized account
    // endpoints.
    final HttpResponse<String> wrong = user.send("POST", "/api/v1/account/unauthorized/" + otherCode(code) + "/newMail", null);
    assertThat(wrong.statusCode()).isEqualTo(406);
    assertThat(formLogin(newEmail, "Mobile-Pass-789!").statusCode()).isEqualTo(401);
    assertThat(user.send("POST", "/api/v1/account/unauthorized/" + code + "/newMail", null).body()).isEqualTo("\"SUCCESS\"");
    assertThat(formLogin(newEmail, "Mobile-Pass-789!").statusCode()).isEqualTo(200);
    // After confirmation the old address no longer logs in with the same password.
    assertThat(formLogin(email, "Mobile-Pass-789!").statusCode()).isEqualTo(401);
  }

  @Test
  void translations() throws Exception {
    final Client anonymous = new Client();
    final HttpResponse<String> json = anonymous.send("GET", "/api/v1/i18n/translation?lng=en", null);
    // The same texts are served as JSON and, below, as a script that assigns them to
    // i18nResources.
    assertThat(json.headers().firstValue("Content-Type").orElse("")).startsWith("application/json");
    assertThat(json.body()).startsWith("{\"en\":{\"translation\":{").contains("\"roles\":{");
    final HttpResponse<String> script = anonymous.send("GET", "/api/v1/i18n/translation/i18nResources.js?lng=en", null);
    assertThat(script.body()).startsWith("var i18nResources = {\"en\":").endsWith(";");
  }

  @Test
  void globalTheme() throws Exception {
    final TenantId tenant = tenant("inv-" + unique());
    final Client user = new Client().login(person(email("theme"), tenant), tenant);
    assertThat(user.send("GET", "/api/v1/theme/info/default", null).body()).startsWith("{\"id\":\"THEME,");
    assertThat(user.send("GET", "/api/v1/theme/global", null).body()).contains("\"attributeType\":\"EMAIL_BUTTON_COLOR\"",
      "\"attributeType\":\"LOADING_PAGE_ICON_COLOR\"", "\"dataType\":\"COLOR\"");
    // The "ada" answer carries the global values next to the factory defaults and is read before
    // any change, so it still holds the earlier email button color.
    final String ada = user.send("GET", "/api/v1/theme/ada", null).body();
    assertThat(ada).contains("\"global\":{", "\"factoryDefault\":{");

    // nextInt(0x1000000) yields 0 to 16777215, which %06x writes as six zero-padded lowercase hex
    // digits; 255 becomes "#0000ff". A random color makes it almost certain that the update really
    // changes the stored value.
    final String color = String.format("#%06x", new java.util.Random().nextInt(0x1000000));
    final String update = "{\"EMAIL_BUTTON_COLOR\":\"" + color + "\"}";
    assertThat(user.send("PUT", "/api/v1/theme/updateGlobal", update).statusCode()).isEqualTo(403);
    final Client admin = new Client().login(person(email("admin"), tenant, "ADMINISTRATOR"), tenant);
    // Matches the innermost JSON object, with no braces inside, that holds the EMAIL_BUTTON_COLOR
    // attribute.
    final Matcher attribute = Pattern.compile("\\{[^{}]*\"attributeType\":\"EMAIL_BUTTON_COLOR\"[^{}]*}").matcher(ada);
    assertThat(attribute.find()).isTrue();
    // Its "value" is the color to restore afterwards.
    final Matcher earlier = Pattern.compile("\"value\":\"([^\"]*)\"").matcher(attribute.group());
    assertThat(earlier.find()).isTrue();
    try {
      final HttpResponse<String> updated = admin.send("PUT", "/api/v1/theme/updateGlobal", update);
      assertThat(updated.statusCode()).as(updated.body()).isEqualTo(200);
      assertThat(user.send("GET", "/api/v1/theme/global", null).body()).contains(color);
    } finally {
      // The global theme is shared by all tenants, so the earlier color is written back even when
      // an assertion fails; this answer is not checked.
      admin.send("PUT", "/api/v1/theme/updateGlobal", "{\"EMAIL_BUTTON_COLOR\":\"" + earlier.group(1) + "\"}");
    }
  }

  @Test
  void impersonation() throws Exception {
    final TenantId tenant = tenant("inv-" + unique());
    final PersonId target = person(email("target"), tenant);
    final Client technical = new Client().login(person(email("tech"), tenant, "TECHNICAL"), tenant);
    // switched off: not found
    assertThat(technical.send("POST", "/api/v1/impersonate/user/PERSON," + target.getId(), null).statusCode()).isEqualTo(404);
    setting("Settings/login/user impersonation enabled", "true");
    final HttpResponse<String> token = technical.send("POST", "/api/v1/impersonate/user/PERSON," + target.getId(), null);
    assertThat(token.statusCode()).as(token.body()).isEqualTo(200);
    // The token comes back as a JSON string; with its quotes stripped, it opens a session as the
    // target person.
    final Client impersonated = new Client().login(token.body().replace("\"", ""));
    assertThat(impersonated.send("GET", "/api/v1/person/current", null).body()).contains("\"profileId\":\"PROFILE," + target.getId());
    // a plain user may become nobody; a malformed id is refused
    final Client user = new Client().login(person(email("user"), tenant), tenant);
    assertThat(user.send("POST", "/api/v1/impersonate/user/PERSON," + target.getId(), null).statusCode()).isEqualTo(403);
    assertThat(technical.send("POST", "/api/v1/impersonate/user/nobody", null).statusCode()).isEqualTo(400);
  }

  @Test
  void internalAuthLookupsAndHomeScreenReset() throws Exception {
    final TenantId tenant = tenant("inv-" + unique());
    final String email = email("auth");
    final PersonId person = person(email, tenant);
    // No login is used for any of the internal auth calls below.
    final Client internal = new Client();
    final HttpResponse<String> login = internal.send("POST", "/internal/auth/login",
      "{\"username\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}");
    // The login answer identifies the user but carries a null password.
    assertThat(login.body()).contains("\"username\":\"" + email + "\"", "\"profileId\":\"PROFILE," + person.getId() + "\"",
      "\"password\":null");
    assertThat(internal.send("POST", "/internal/auth/login", "{\"username\":\"" + email + "\",\"password\":\"wrong\"}").statusCode())
      .isEqualTo(401);
    assertThat(internal.send("GET", "/internal/auth/user/" + email, null).body()).contains("\"tenantId\":\"" + tenant.asString() + "\"");
    // The lookup works by email alone or by tenant and email.
    assertThat(internal.send("GET", "/internal/auth/user/" + tenant.asString() + "/" + email, null).body())
      .contains("\"profileId\":\"PROFILE," + person.getId() + "\"");
    assertThat(internal.send("GET", "/internal/auth/user/" + email("nobody"), null).statusCode()).isEqualTo(404);

    final ImmutableList<ImmutableList<AppId>> apps = ImmutableList.of(ImmutableList.of(new AppId("wiki"), new AppId("chat")));
    // Sets a single row of home screen apps, wiki and chat, so the reset below has something to
    // clear.
    personSettings.setHomeScreenApps(person, apps, tenant);
    assertThat(personSettings.getHomeScreenApps(person, tenant).get(0)).isEqualTo(apps.get(0));
    assertThat(internal.send("DELETE", "/internal/home-screen-app-positions/" + tenant.asString(), null).statusCode()).isEqualTo(200);
    // After the reset every row is empty; allMatch also passes when no rows are returned.
    assertThat(personSettings.getHomeScreenApps(person, tenant)).allMatch(ImmutableList::isEmpty);
  }

  @Test
  void internalAuthCurrentUserCarriesNoPassword() throws Exception {
    final TenantId tenant = tenant("inv-" + unique());
    final PersonId person = person(email("auth"), tenant);
    // Unlike the anonymous lookups, this call reads the user of the current session.
    final HttpResponse<String> user = new Client().login(person, tenant).send("GET", "/internal/auth/user", null);
    assertThat(user.statusCode()).as(user.body()).isEqualTo(200);
    assertThat(user.body()).contains("\"profileId\":\"PROFILE," + person.getId() + "\"", "\"password\":null");
  }
}
