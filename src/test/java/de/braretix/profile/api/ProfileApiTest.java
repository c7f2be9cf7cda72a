/*
 * Tests of the profile HTTP API built on the helpers of ApiTestSupport: each test makes its own
 * tenant, persons and administrators, then drives the endpoints with their session cookies.
 * Results are checked in the response bodies and status codes, and, where a change must be stored,
 * through PersonService, PersonSettingService and ProfileReadWriteDataService. Calls to the
 * just-auth service are checked in the recorded requests STAND_IN keeps.
 */
package de.braretix.profile.api;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.translation.model.TranslationLanguage;

/** The profile API (/profile/api/v1, /profile/account/api/v1, /rest/internal/profile) over HTTP. */
class ProfileApiTest extends ApiTestSupport {
  @Autowired
  PersonService personService;
  @Autowired
  PersonSettingService personSettingService;
  @Autowired
  ProfileReadWriteDataService profileData;

  @Test
  void internalProfileCreationMakesAnActiveProfileAndRefusesAnInvalidEmail() throws Exception {
    final TenantId tenant = tenant();
    final String email = "created-" + UUID.randomUUID() + "@example.org";
    final HttpResponse<String> created = createProfile(email, tenant);
    assertThat(created.statusCode()).isEqualTo(200);
    // The body is a JSON string of the form "PROFILE,<digits>".
    assertThat(created.body()).matches("\"PROFILE,\\d+\"");
    final PersonId person = new PersonId(Long.parseLong(created.body().replaceAll("\\D", "")));
    assertThat(personService.getPersonById(person).getEmail()).isEqualTo(email);
    assertThat(personService.getPersonById(person).getTenantId()).isEqualTo(tenant);

    // the e-mail is validated before anything is stored; the advice answers with its general error
    final HttpResponse<String> invalid = createProfile("no-email-" + UUID.randomUUID(), tenant);
    // An invalid address is answered with status 500 and the general error type rather than a
    // validation-specific one.
    assertThat(invalid.statusCode()).isEqualTo(500);
    assertThat(invalid.body()).contains("\"errorType\":\"GENERAL\"");
  }

  @Test
  void profileIsReadAndEditedByItsOwner() throws Exception {
    final User user = user(tenant());
    final HttpResponse<String> read = call("GET", "/profile/api/v1/" + user.profile(), user, null);
    assertThat(read.statusCode()).isEqualTo(200);
    // The owner sees the creation data, the USER role, an active profile with the default image
    // and the permission to change account settings.
    assertThat(read.body()).contains("\"firstname\":\"Bob\"", "\"roles\":[\"USER\"]", "\"active\":true",
      "\"usesDefaultImage\":true", "PROFILE_MODIFY_ACCOUNT_SETTINGS");

    final HttpResponse<String> renamed = call("PUT", "/profile/api/v1/" + user.profile() + "/name", user,
      "{\"id\":\"" + user.profile() + "\",\"firstname\":\"Robert\",\"lastname\":\"Renamed\"}");
    assertThat(renamed.statusCode()).isEqualTo(200);
    assertThat(renamed.body()).contains("\"fullname\":\"Robert Renamed\"");

    // After an upload the image URL contains the person id followed by "_", and deleting it brings
    // the default image back.
    final HttpResponse<String> image = postImage("/profile/api/v1/" + user.profile() + "/image", user);
    assertThat(image.statusCode()).isEqualTo(200);
    assertThat(image.body()).contains("\"usesDefaultImage\":false", "/userimages/original/" + user.id() + "_");
    assertThat(call("DELETE", "/profile/api/v1/" + user.profile() + "/image", user, null).body())
      .contains("\"usesDefaultImage\":true");

    final HttpResponse<String> personal = call("PUT", "/profile/api/v1/" + user.profile() + "/personal", user,
      "{\"timezone\":\"GERMANY\"}");
    assertThat(personal.statusCode()).isEqualTo(200);
    assertThat(call("GET", "/profile/api/v1/" + user.profile() + "/personal", user, null).body())
      .contains("\"timezone\":\"GERMANY\"");
    assertThat(call("GET", "/profile/api/v1/settings", user, null).body()).contains("allowedToStartChat");
  }

  @Test
  void profileErrorsAreAnsweredByTheAdvice() throws Exception {
    final TenantId tenant = tenant();
    final User user = user(tenant);
    final User other = user(tenant);
    // not logged in, unknown profile, body without its required id, someone else's name
    assertThat(call("GET", "/profile/api/v1/" + user.profile(), null, null).statusCode()).isEqualTo(401);
    // Long.MAX_VALUE is used as an id no created profile has, so the lookup yields 404 with the
    // general error type.
    final HttpResponse<String> unknown = call("GET", "/profile/api/v1/PROFILE," + Long.MAX_VALUE, user, null);
    assertThat(unknown.statusCode()).isEqualTo(404);
    assertThat(unknown.body()).contains("\"errorType\":\"GENERAL\"");
    // The body lacks its id field, which gives 400.
    assertThat(call("PUT", "/profile/api/v1/" + user.profile() + "/name", user,
      "{\"firstname\":\"No\",\"lastname\":\"Id\"}").statusCode()).isEqualTo(400);
    assertThat(call("PUT", "/profile/api/v1/" + other.profile() + "/name", user,
      "{\"id\":\"" + other.profile() + "\",\"firstname\":\"Not\",\"lastname\":\"Mine\"}").statusCode()).isEqualTo(403);
    // The refused rename must leave the other person's first name as it was at creation.
    assertThat(personService.getPersonById(new PersonId(other.id())).getFirstName()).isEqualTo("Bob");
  }

  @Test
  void administratorDeactivatesActivatesBlocksUnblocksCountsAndDeletesUsers() throws Exception {
    final TenantId tenant = tenant();
    final User admin = admin(tenant);
    final User user = user(tenant);
    final String path = "/profile/api/v1/" + user.profile();

    assertThat(call("PUT", path + "/deactivate", admin, null).statusCode()).isEqualTo(200);
    assertThat(call("GET", path, admin, null).body()).contains("\"active\":false");
    // The count must be exactly "1", so the tenant may hold no other deactivated person at this
    // point.
    assertThat(call("GET", "/profile/api/v1/numberOfDeactivatedUsers", admin, null).body()).isEqualTo("1");
    assertThat(call("PUT", path + "/activate", admin, null).statusCode()).isEqualTo(200);
    assertThat(call("GET", path, admin, null).body()).contains("\"active\":true");
    assertThat(call("PUT", path + "/block", admin, null).statusCode()).isEqualTo(200);
    assertThat(call("GET", path, admin, null).body()).contains("\"blocked\":true");
    assertThat(call("PUT", path + "/unblock", admin, null).statusCode()).isEqualTo(200);
    assertThat(call("GET", path, admin, null).body()).contains("\"blocked\":false");

    final User deactivated = user(tenant);
    assertThat(call("PUT", "/profile/api/v1/" + deactivated.profile() + "/deactivate", admin, null).statusCode())
      .isEqualTo(200);
    // Only the second user is deactivated by now, since the first was activated again, so exactly
    // one person is deleted.
    assertThat(call("DELETE", "/profile/api/v1/deleteAllDeactivatedUsers", admin, null).body()).isEqualTo("1");
    assertThat(personService.getPersonById(new PersonId(deactivated.id())).isDeleted()).isTrue();
    assertThat(call("DELETE", path + "/delete", admin, null).statusCode()).isEqualTo(200);
    assertThat(personService.getPersonById(new PersonId(user.id())).isDeleted()).isTrue();
  }

  @Test
  void userLifecycleNeedsTheAdministrator() throws Exception {
    final TenantId tenant = tenant();
    final User admin = admin(tenant);
    final User user = user(tenant);
    // A plain user may not block, deactivate, count or bulk-delete, even against the
    // administrator.
    assertThat(call("PUT", "/profile/api/v1/" + admin.profile() + "/block", user, null).statusCode()).isEqualTo(403);
    assertThat(call("PUT", "/profile/api/v1/" + admin.profile() + "/deactivate", user, null).statusCode()).isEqualTo(403);
    assertThat(call("GET", "/profile/api/v1/numberOfDeactivatedUsers", user, null).statusCode()).isEqualTo(403);
    assertThat(call("DELETE", "/profile/api/v1/deleteAllDeactivatedUsers", user, null).statusCode()).isEqualTo(403);
    // The refused calls must not have changed the administrator's profile.
    assertThat(call("GET", "/profile/api/v1/" + admin.profile(), user, null).body()).contains("\"blocked\":false",
      "\"active\":true");
  }

  @Test
  void languageAndTranslationLanguageOfTheCaller() throws Exception {
    final User user = user(tenant());
    assertThat(call("PUT", "/profile/api/v1/language/en", user, null).statusCode()).isEqualTo(200);
    assertThat(personService.getPersonById(new PersonId(user.id())).getLanguageId()).isEqualTo("en");
    // lng is bound by enum constant name, so "FR" gives TranslationLanguage.FR.
    assertThat(call("PUT", "/profile/api/v1/translationLanguage?lng=FR", user, null).statusCode()).isEqualTo(200);
    assertThat(personSettingService.getTranslationLanguage(new PersonId(user.id()))).contains(TranslationLanguage.FR);
    // a language the enum does not know is not bound, the stored one stays
    assertThat(call("PUT", "/profile/api/v1/translationLanguage?lng=XX", user, null).statusCode()).isNotEqualTo(200);
    assertThat(personSettingService.getTranslationLanguage(new PersonId(user.id()))).contains(TranslationLanguage.FR);
  }

  @Test
  void attributeConfigurationIsReplacedByTheAdministratorAndShownPerProfile() throws Exception {
    final TenantId tenant = tenant();
    final User admin = admin(tenant);
    final User user = user(tenant);
    final String section = "s" + UUID.randomUUID().toString().substring(0, 6);
    final String configuration = "{\"modules\":[],\"sections\":[{\"type\":\"DEFAULT\",\"name\":\"" + section
      + "\",\"visibleFor\":[\"ALL\"],\"attributes\":[{\"name\":\"hobby\",\"type\":\"TEXT\",\"visibleFor\":[\"ALL\"]}]}]}";
    // the configuration is the program's one: the earlier one is put back afterwards
    final ProfileAttributesConfiguration earlier = profileData.getAttributesConfiguration();
    // The finally block restores the configuration even when an assertion in the helper fails.
    try {
      attributeConfiguration(admin, user, section, configuration);
    } finally {
      profileData.setConfiguration(earlier);
    }
  }

  /**
   * Holds the assertions so that the caller can wrap them in try/finally and always restore the
   * configuration.
   */
  void attributeConfiguration(final User admin, final User user, final String section, final String configuration)
    throws Exception {
    final HttpResponse<String> replaced = call("PUT", "/profile/api/v1/attributes/configuration", admin, configuration);
    assertThat(replaced.statusCode()).as(replaced.body()).isEqualTo(200);
    final HttpResponse<String> perProfile = call("GET", "/profile/api/v1/attributes/configuration/" + user.profile(),
      admin, null);
    assertThat(perProfile.statusCode()).isEqualTo(200);
    // The per-profile view adds editable roles to the sections, while the general view below lists
    // hidden person fields.
    assertThat(perProfile.body()).contains(section, "hobby", "\"editableRoles\":[");
    final HttpResponse<String> general = call("GET", "/profile/api/v1/attributes/configuration", user, null);
    assertThat(general.statusCode()).isEqualTo(200);
    assertThat(general.body()).contains(section, "hobby", "\"hiddenPersonFields\":[");
    assertThat(call("GET", "/profile/api/v1/attributes/translation/default", user, null).statusCode()).isEqualTo(200);
    // only the administrator replaces the configuration
    assertThat(call("PUT", "/profile/api/v1/attributes/configuration", user, configuration).statusCode()).isEqualTo(403);
  }

  @Test
  void accountSettingsOfTheOwner() throws Exception {
    final TenantId tenant = tenant();
    final User user = user(tenant);
    final String path = "/profile/account/api/v1/" + user.profile() + "/settings";
    final HttpResponse<String> read = call("GET", path, user, null);
    assertThat(read.statusCode()).isEqualTo(200);
    // Before any TOTP device exists, setup is allowed and deletion is not.
    assertThat(read.body()).contains("\"email\":\"" + user.email() + "\"", "\"maySetup\":true", "\"mayDelete\":false");

    // the chat flag is kept by the chat service
    assertThat(call("PUT", path + "/notification", user,
      "{\"unreadNotificationEmailEnabled\":false,\"unreadChatMessagesEmailEnabled\":false}").body())
      .contains("\"unreadNotificationEmailEnabled\":false", "\"unreadChatMessagesEmailEnabled\":false");

    final String newEmail = "new-" + UUID.randomUUID() + "@example.org";
    // Changing the e-mail needs the current password.
    assertThat(call("PUT", path + "/email", user, "{\"newEmailAddress\":\"" + newEmail + "\",\"password\":\"" + PASSWORD
      + "\"}").statusCode()).isEqualTo(200);
    // the new address gets the activation mail (sent by the mail queue)
    assertThat(mailsTo(newEmail, 1, Duration.ofSeconds(10))).isNotEmpty();

    // A wrong old password gives 400 with WRONG_PASSWORD and leaves the stored password unchanged,
    // so the next change with PASSWORD succeeds.
    final HttpResponse<String> wrong = call("PUT", path + "/password", user,
      "{\"newPassword\":\"Other456!y\",\"oldPassword\":\"wrong\"}");
    assertThat(wrong.statusCode()).isEqualTo(400);
    assertThat(wrong.body()).contains("\"errorType\":\"WRONG_PASSWORD\"");
    assertThat(call("PUT", path + "/password", user, "{\"newPassword\":\"Other456!y\",\"oldPassword\":\"" + PASSWORD
      + "\"}").statusCode()).isEqualTo(200);
    // Mobile logout answers loggedIn false and forwards a DELETE for this profile's mobile token
    // to just-auth.
    assertThat(call("POST", path + "/logoutMobile", user, null).body()).contains("\"loggedIn\":false");
    assertThat(STAND_IN.getReceived()).anyMatch(r -> r.service().equals("just-auth") && r.method().equals("DELETE")
      && r.path().endsWith("/token/mobile/" + user.profile()));

    // another person's settings are not shown; the own account is deleted with its password
    final User other = user(tenant);
    // The settings of another person of the same tenant are refused with 403.
    assertThat(call("GET", "/profile/account/api/v1/" + other.profile() + "/settings", user, null).statusCode())
      .isEqualTo(403);
    // Account deletion uses the password set above, not the creation password.
    assertThat(call("POST", path + "/deleteAccount", user, "{\"password\":\"Other456!y\"}").statusCode()).isEqualTo(200);
    assertThat(personService.getPersonById(new PersonId(user.id())).isDeleted()).isTrue();
  }

  @Test
  void totpDevicesAreVerifiedByTheOwnerAndDeletedByTheTenantManager() throws Exception {
    final TenantId tenant = tenant();
    final User admin = admin(tenant);
    final User user = user(tenant);
    // The setup answer carries the secret for a new TOTP device.
    final HttpResponse<String> setup = call("GET", "/profile/account/api/v1/totp/setup", user, null);
    assertThat(setup.statusCode()).isEqualTo(200);
    assertThat(setup.body()).contains("\"secret\":");
    final HttpResponse<String> verified = call("PUT", "/profile/account/api/v1/totp/setup/123456", user, null);
    assertThat(verified.statusCode()).isEqualTo(200);
    assertThat(verified.body()).isEqualTo("true");
    // The administrator deletes the user's devices; the answer reports none left and deletion as
    // allowed.
    final HttpResponse<String> deleted = call("DELETE", "/profile/account/api/v1/" + user.profile() + "/totp", admin, null);
    assertThat(deleted.statusCode()).isEqualTo(200);
    assertThat(deleted.body()).contains("\"mayDelete\":true", "\"deviceCount\":0");
    // The deletion is forwarded to just-auth as a DELETE on this profile's TOTP path.
    assertThat(STAND_IN.getReceived()).anyMatch(r -> r.service().equals("just-auth") && r.method().equals("DELETE")
      && r.path().endsWith("/totp/" + user.profile()));
    // the owner is no tenant manager
    assertThat(call("DELETE", "/profile/account/api/v1/" + user.profile() + "/totp", user, null).statusCode())
      .isEqualTo(403);
  }
}
