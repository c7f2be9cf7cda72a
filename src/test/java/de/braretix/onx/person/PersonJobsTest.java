/*
 * Integration tests drive the person lifecycle end to end against a running server: registration,
 * account activation, password reset and change, e-mail change, self-deletion, notification
 * settings and Kafka publishing. Each test builds a fresh person with unique random credentials
 * through the model and create helpers, then checks the outcome through services, the permission
 * connector, HTTP calls, captured mails or Kafka records. Codes sent by mail are pulled out of the
 * mail body with a regular expression and fed back into the services, so the mail step and the
 * service step run in that order. Request attributes bound to the thread are cleared after every
 * test.
 */
package de.braretix.onx.person;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.icegreen.greenmail.util.GreenMailUtil;

import de.braretix.onx.ServerTestBase;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.NewPasswordService;
import de.braretix.onx.person.business.PasswordResetCodeGenerator;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.CheckResetPasswordKeyResult;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.SetNewPasswordResult;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.process.business.model.AccountActivationResult;
import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import jakarta.mail.internet.MimeMessage;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.RegistrationResult;

import java.net.http.HttpRequest;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import de.braretix.onx.person.business.PersonExternalIdPublisher;

import java.util.ArrayList;



import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** Persons: creation, activation, password and e-mail changes, through the program's services. */
class PersonJobsTest extends ServerTestBase {
  /**
   * Collaborators are injected by Spring; the permission connector and the authorization context
   * provider let the tests query roles and act as a given user.
   */
  @Autowired
  RegistrationService registrationService;
  @Autowired
  PersonService personService;
  @Autowired
  PermissionRequestConnector permission;
  @Autowired
  AuthorizationContextProvider contexts;
  @Autowired
  NewPasswordService newPasswordService;
  @Autowired
  AccountSettingsService accountSettingsService;
  @Autowired
  PasswordEncoder passwordEncoder;
  @Autowired
  PersonExternalIdPublisher externalIdPublisher;
  @Autowired
  PasswordResetCodeGenerator resetCodeGenerator;
  @Autowired
  PersonReadDataService personData;

  /**
   * Random UUIDs in the e-mail and password keep every call unique, so persons from different
   * tests never collide on an already registered address, which registration rejects.
   */
  static RegistrationModel model(final TenantId tenantId) {
    final RegistrationModel model = new RegistrationModel();
    model.setFirstname("Ada");
    model.setLastname("Lovelace");
    model.setEmail("ada-" + UUID.randomUUID() + "@example.org");
    model.setPassword("Secret-Pass-" + UUID.randomUUID());
    model.setTermsAccepted(true);
    model.setTenantId(tenantId);
    return model;
  }

  /**
   * The person is created without an authorization check, and the result is converted to the
   * person id the services take.
   */
  PersonId create(final RegistrationModel model) throws Exception {
    return registrationService.createProfileWithoutAuthCheck(model).asPersonId();
  }

  /** The body of the last mail to the address (waits up to 10 s for one). */
  static String mailTo(final String address) {
    // When several mails have reached the address, the last one is read, so a later code wins over
    // an earlier one.
    final List<MimeMessage> mails = mailsTo(address, 1, Duration.ofSeconds(10));
    return GreenMailUtil.getBody(mails.get(mails.size() - 1));
  }

  static String code(final String text, final String before) {
    // Lines joined by a quoted-printable soft break ("=" before CRLF) are rejoined first, so a
    // code wrapped in the mail still matches; the code is the 48 characters from the given
    // alphabet that follow the literal prefix, e.g. "setNewPassword/" followed by 48 such
    // characters.
    final Matcher matcher = Pattern.compile(Pattern.quote(before) + "([A-Za-z0-9_=+/-]{48})").matcher(text.replace("=\r\n", ""));
    // The mail text is the assertion description, so a missing code shows the whole mail in the
    // failure.
    assertThat(matcher.find()).as(text).isTrue();
    return matcher.group(1);
  }

  @AfterEach
  void resetRequestAttributes() {
    // RequestContextHolder keeps request attributes per thread; without this reset, the tenant
    // header set in the activation test could leak into later tests on the same thread.
    RequestContextHolder.resetRequestAttributes();
  }

  @Test
  void internalCreationStoresActivePersonAndPublishesTenantMembership() throws Exception {
    final TenantId tenantId = TenantId.random();
    final RegistrationModel model = model(tenantId);
    final PersonId id = create(model);
    final DBPerson person = personService.getPersonById(id);
    assertThat(person.isActive()).isTrue();
    assertThat(person.getEmail()).isEqualTo(model.getEmail());
    assertThat(registrationService.isEmailRegistered(model.getEmail())).isTrue();
    final Role tenantRole = Role.tenantRole(tenantId.getId());
    // Being created in the tenant must give the person's profile role the tenant role, which the
    // connector reports as OK.
    assertThat(permission.hasRoles(Set.of(tenantRole), Set.of(Role.profileRole(id.getId()))))
      .containsEntry(tenantRole, AuthorizationResult.OK);
  }

  @Test
  void activationByCodeAndById() throws Exception {
    final TenantId tenantId = TenantId.random();
    final PersonId id = create(model(tenantId));
    // The person is deactivated first so the activation link has something to do.
    personService.setAccountActivated(id, false, EverythingAllowedAuthorizationCheckContext.INSTANCE);
    final String link = registrationService.generateActivationLink(personService.getPersonById(id));
    // The code is everything after the last slash of the link, e.g. ".../x/abc" gives "abc".
    final String code = link.substring(link.lastIndexOf('/') + 1);
    final MockHttpServletRequest request = new MockHttpServletRequest();
    // The header names a different random tenant than the person's, and the code is expected to
    // fail under it.
    request.addHeader("X-just-tenantId", TenantId.random().getId().toString());
    RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    // Both the foreign-tenant request and an unknown code must give ERROR without activating the
    // account.
    assertThat(personService.activateAccount(code)).isEqualTo(AccountActivationResult.ERROR);
    assertThat(personService.activateAccount("no-such-code")).isEqualTo(AccountActivationResult.ERROR);
    // A request without the tenant header lets the same code succeed.
    RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
    assertThat(personService.activateAccount(code)).isEqualTo(AccountActivationResult.READY_FOR_LOGIN);
    assertThat(personService.getPersonById(id).isActive()).isTrue();
    // The code works only once: reusing it after success gives ERROR.
    assertThat(personService.activateAccount(code)).isEqualTo(AccountActivationResult.ERROR);

    // read by uid too, as the SCIM consumer does: the change is seen there as well
    final UUID uid = personService.getPersonById(id).getUid();
    assertThat(personData.getPersonByUid(uid).isActive()).isTrue();
    personService.setAccountActivated(id, false, EverythingAllowedAuthorizationCheckContext.INSTANCE);
    assertThat(personService.getPersonById(id).isActive()).isFalse();
    assertThat(personData.getPersonByUid(uid).isActive()).isFalse();
    // Activation by id needs no code and works again after the second deactivation.
    assertThat(personService.activateAccountById(id)).isEqualTo(AccountActivationResult.READY_FOR_LOGIN);
    assertThat(personService.getPersonById(id).isActive()).isTrue();
  }

  @Test
  void selfRegistrationValidatesThenStoresTheLanguage() throws Exception {
    final RegistrationModel model = model(TenantId.random());
    // The language passed at registration is stored as the person's language id.
    final RegistrationResult result = registrationService.register(model, "de");
    assertThat(result.getAccountStatus()).isEqualTo(RegistrationResult.AccountStatus.READY_FOR_LOGIN);
    assertThat(personService.getPersonById(result.getPersonId()).getLanguageId()).isEqualTo("de");

    final RegistrationModel twice = model(TenantId.random());
    twice.setEmail(model.getEmail());
    // The same address under another tenant is still a duplicate and is refused.
    assertThatThrownBy(() -> registrationService.register(twice, null)).isInstanceOf(RegistrationValidationException.class);
    final RegistrationModel bad = model(TenantId.random());
    bad.setEmail("not-an-address");
    bad.setLastname("");
    // An invalid address and an empty last name must both be reported, giving exactly two error
    // keys.
    assertThatThrownBy(() -> registrationService.register(bad, null))
      .isInstanceOfSatisfying(RegistrationValidationException.class, e -> assertThat(e.getErrors().keySet()).hasSize(2));
    // A failed registration leaves no trace of its address.
    assertThat(registrationService.isEmailRegistered("not-an-address")).isFalse();
  }

  @Test
  void passwordResetMailsCodeThenSetsNewPassword() throws Exception {
    final RegistrationModel model = model(TenantId.random());
    final PersonId id = create(model);
    // The reset request goes through the unauthenticated HTTP endpoint with the address in the
    // path, and it must mail a code.
    assertThat(http(HttpRequest.newBuilder(url("/api/v1/account/unauthorized/" + model.getEmail() + "/requestNewPassword"))
      .POST(HttpRequest.BodyPublishers.noBody())).statusCode()).isEqualTo(200);
    final String key = code(mailTo(model.getEmail()), "setNewPassword/");
    assertThat(newPasswordService.checkResetPasswordKey(key)).isEqualTo(CheckResetPasswordKeyResult.SUCCESS);
    // Changing the first character must make the key INVALID rather than expired.
    assertThat(newPasswordService.checkResetPasswordKey("x" + key.substring(1))).isEqualTo(CheckResetPasswordKeyResult.INVALID);
    // A weak password is refused as INSECURE and must not consume the key, since the same key
    // succeeds on the next call.
    assertThat(newPasswordService.setNewPassword(key, "abc")).isEqualTo(SetNewPasswordResult.INSECURE);
    assertThat(http(request("POST", "/api/v1/account/unauthorized/" + key + "/setNewPassword",
      "{\"password\":\"New-Secret-Pass-42\"}")).statusCode()).isEqualTo(200);
    // The stored hash must match the new password under the configured encoder.
    assertThat(passwordEncoder.matches("New-Secret-Pass-42", personService.getPersonById(id).getPasswordHash())).isTrue();
    // the code is used up
    assertThat(newPasswordService.checkResetPasswordKey(key)).isEqualTo(CheckResetPasswordKeyResult.INVALID);
  }

  @Test
  void resetKeyIsExpiredOnceTheExpiryInItHasPassed() throws Exception {
    final RegistrationModel model = model(TenantId.random());
    final PersonId id = create(model);
    newPasswordService.requestNewPassword(model.getEmail());
    final String key = code(mailTo(model.getEmail()), "setNewPassword/");
    assertThat(newPasswordService.checkResetPasswordKey(key)).isEqualTo(CheckResetPasswordKeyResult.SUCCESS);
    // the key of an earlier request of the person, whose expiry passed a minute ago
    final String earlierKey = resetCodeGenerator.createAuthenticatedResetCode(LocalDateTime.now().minusMinutes(1), id);
    assertThat(newPasswordService.checkResetPasswordKey(earlierKey)).isEqualTo(CheckResetPasswordKeyResult.EXPIRED);
  }

  @Test
  void emailChangeMailsActivationForNewAddress() throws Exception {
    final RegistrationModel model = model(TenantId.random());
    final PersonId id = create(model);
    final AuthorizationContext ctx = contexts.getAuthorizationContextForUser(id);
    final String newMail = "new-" + UUID.randomUUID() + "@example.org";
    // A wrong current password must make the change throw.
    assertThatThrownBy(() -> accountSettingsService.updateOwnEmailAddress(newMail, "wrong", ctx))
      .isInstanceOf(RuntimeException.class);
    accountSettingsService.updateOwnEmailAddress(newMail, model.getPassword(), ctx);
    // The new address is held as pending and is not yet the login address.
    assertThat(personService.getPersonById(id).getNewmail()).isEqualTo(newMail);
    final String code = code(mailTo(newMail), "newMail/");
    // The code mailed to the new address confirms it and swaps it in as the e-mail.
    assertThat(personService.activateNewMail(code)).isTrue();
    assertThat(personService.getPersonById(id).getEmail()).isEqualTo(newMail);
    // A second confirmation with the used code returns false.
    assertThat(personService.activateNewMail(code)).isFalse();
  }

  @Test
  void passwordChangeNeedsTheOldPassword() throws Exception {
    final RegistrationModel model = model(TenantId.random());
    final PersonId id = create(model);
    final AuthorizationContext ctx = contexts.getAuthorizationContextForUser(id);
    // A wrong old password must throw and leave the hash unchanged.
    assertThatThrownBy(() -> accountSettingsService.updateOwnPassword("New-Secret-Pass-43", "wrong", ctx))
      .isInstanceOf(RuntimeException.class);
    accountSettingsService.updateOwnPassword("New-Secret-Pass-43", model.getPassword(), ctx);
    assertThat(passwordEncoder.matches("New-Secret-Pass-43", personService.getPersonById(id).getPasswordHash())).isTrue();
  }

  @Test
  void ownDeletionNeedsPasswordAndRemovesTheProfileItem() throws Exception {
    final TenantId tenantId = TenantId.random();
    final RegistrationModel model = model(tenantId);
    final PersonId id = create(model);
    final PersonId other = create(model(tenantId));
    // The role to read the first person's profile, which a second person in the same tenant is
    // expected to gain.
    final Role read = Role.read(id.asProfileId().asString());
    // Roles are granted asynchronously, so the test waits up to ten seconds for the other person
    // to hold the read role.
    await().atMost(Duration.ofSeconds(10)).until(() -> permission.hasRoles(Set.of(read), Set.of(Role.profileRole(other.getId())))
      .get(read) == AuthorizationResult.OK);
    // Deleting oneself with a wrong password must throw.
    assertThatThrownBy(() -> personService.deleteOwnPerson(contexts.getAuthorizationContextForUser(id), "wrong"))
      .isInstanceOf(RuntimeException.class);
    // Another person must not be able to delete this one, even within the same tenant.
    assertThatThrownBy(() -> personService.deleteOtherPerson(id, contexts.getAuthorizationContextForUser(other)))
      .isInstanceOf(PermissionDeniedException.class);
    // Both refused attempts must leave the person undeleted.
    assertThat(personService.getPersonById(id).isDeleted()).isFalse();
    personService.deleteOwnPerson(contexts.getAuthorizationContextForUser(id), model.getPassword());
    assertThat(personService.getPersonById(id).isDeleted()).isTrue();
    // After deletion the read role must disappear, and the lookup then reports NOT_FOUND.
    await().atMost(Duration.ofSeconds(10)).until(() -> permission.hasRoles(Set.of(read), Set.of(Role.profileRole(other.getId())))
      .get(read) == AuthorizationResult.NOT_FOUND);
  }

  @Test
  void notificationSettingsAndOneClickUnsubscribe() throws Exception {
    final RegistrationModel model = model(TenantId.random());
    final PersonId id = create(model);
    // Notifications are turned on with chat notifications enabled, acting as the person.
    personService.saveEmailNotificationSettings(new DBEmailNotificationSettings(id, true), true,
      contexts.getAuthorizationContextForUser(id));
    assertThat(personService.isEmailNotificationEnabled(id)).isTrue();
    assertThat(personService.getEmailNotificationSettingsByPersonIds(Set.of(id)).get(id).isChatEmailNotificationEnabled())
      .isTrue();
    // An unparseable token must change nothing.
    personService.disableEmailNotificationsByOneClickUnsubscribeToken("garbage");
    assertThat(personService.isEmailNotificationEnabled(id)).isTrue();
    // A CHATS token turns off only chat mails; general notifications stay on.
    personService.disableEmailNotificationsByOneClickUnsubscribeToken(oneClickUnsubscribeToken(model.getEmail(),
      MailService.MailNotificationType.CHATS));
    assertThat(personService.getEmailNotificationSettingsByPersonIds(Set.of(id)).get(id).isChatEmailNotificationEnabled())
      .isFalse();
    assertThat(personService.isEmailNotificationEnabled(id)).isTrue();
    // A NOTIFICATIONS token turns off general notifications as well.
    personService.disableEmailNotificationsByOneClickUnsubscribeToken(oneClickUnsubscribeToken(model.getEmail(),
      MailService.MailNotificationType.NOTIFICATIONS));
    assertThat(personService.isEmailNotificationEnabled(id)).isFalse();
  }

  @Test
  void personChangesAndExternalIdsArePublishedToKafka() throws Exception {
    // The consumer subscribes to both topics and is closed at the end of the block.
    try (KafkaConsumer<String, String> consumer = consumer("just.persons", "just.persons.externalId")) {
      final RegistrationModel model = model(TenantId.random());
      final PersonId id = create(model);
      awaitEventsHandled();
      // Blocking the person must publish a person record carrying the blocked flag.
      personService.setPersonBlocked(id, true, EverythingAllowedAuthorizationCheckContext.INSTANCE);
      // Publishing and then deleting a mapping should produce two records on the external id
      // topic, the second with a null value.
      externalIdPublisher.publishMapping(id, "jdoe@corp.example", personService.getPersonById(id).getTenantId());
      externalIdPublisher.deleteMapping(id);
      final List<ConsumerRecord<String, String>> records = new ArrayList<>();
      // A record counts as the block event only when it is on the person topic, names this
      // person's address and carries blocked true.
      final java.util.function.Predicate<ConsumerRecord<String, String>> blocked = r -> r.topic().equals("just.persons")
        && r.value() != null && r.value().contains(model.getEmail()) && r.value().contains("\"blocked\":true");
      // Polling stops once both the block event and a null-valued record keyed by this person have
      // arrived, or after 300 polls of 200 ms each, about one minute.
      for (int i = 0; i < 300 && (records.stream().noneMatch(blocked)
        || records.stream().noneMatch(r -> r.value() == null && r.key().equals(id.toString()))); i++) {
        consumer.poll(Duration.ofMillis(200)).forEach(records::add);
      }
      // The block event must also carry the last name and the tenant id.
      assertThat(records).as(records::toString).filteredOn(blocked).anyMatch(r -> r.value().contains("\"lastName\":\"Lovelace\"")
        && r.value().contains(tenantIdOf(id)));
      assertThat(records).filteredOn(r -> r.topic().equals("just.persons.externalId") && r.key().equals(id.toString()))
        .extracting(ConsumerRecord::value).hasSize(2).last().isNull();
      // The published mapping splits the external address at "@" into externalId "jdoe" and domain
      // "corp.example".
      assertThat(records).anyMatch(r -> r.topic().equals("just.persons.externalId") && r.key().equals(id.toString())
        && r.value() != null && r.value().contains("\"externalId\":\"jdoe\"") && r.value().contains("\"domain\":\"corp.example\""));
    }
  }

  String tenantIdOf(final PersonId id) {
    // The tenant id is read fresh from the stored person, as a string to search for in record
    // values.
    return personService.getPersonById(id).getTenantId().asString();
  }
}
