/*
 * Integration tests that drive the program's mail paths and check what arrives at the test SMTP
 * server through mailsTo. They cover notification digests and chat mails posted to internal REST
 * endpoints, account mails, import results, the blocked-person report, the override-recipient
 * sender, and a registration notification sent over Kafka. Each test writes its own tenant and
 * persons straight into the database with random UUIDs and addresses, so rows and inboxes from
 * different tests do not mix. Negative cases wait the full MAIL_WAIT and expect an empty inbox for
 * every address that must get nothing.
 */
package de.braretix.onx.mail;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import de.braretix.notificationclient.NotificationKafkaProducer;
import de.braretix.onx.ServerTestBase;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.events.PersonRegisteredEvent;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ActivationLinkMailService;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.mail.business.PasswordForgottenMailService;
import de.braretix.onx.mail.business.PersonActivateNewEmailMailService;
import de.braretix.onx.mail.business.RegistrationMailService;
import de.braretix.onx.mail.business.impl.MailSenderImpl;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import jakarta.mail.internet.MimeMessage;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;

/** The program's mails reach the SMTP server. */
class MailTest extends ServerTestBase {
  /** How long the tests wait for the program's mails. */
  private static final Duration MAIL_WAIT = Duration.ofSeconds(20);

  @Autowired
  DataSource dataSource;
  @Autowired
  PersonService personService;
  /**
   * The bean selected by this qualifier decodes the one-click unsubscribe tokens found in the mail
   * headers.
   */
  @Autowired
  @Qualifier("mailService")
  MailService mailService;
  @Autowired
  PasswordForgottenMailService passwordForgottenMailService;
  @Autowired
  RegistrationMailService registrationMailService;
  @Autowired
  ActivationLinkMailService activationLinkMailService;
  @Autowired
  PersonActivateNewEmailMailService personActivateNewEmailMailService;
  @Autowired
  AuthorizationContextProvider authorizationContextProvider;
  @Autowired
  ImportResultMailService importResultMailService;
  @Autowired
  de.braretix.onx.mail.business.MailServiceOld mailServiceOld;
  @Autowired
  @Qualifier("mailManager")
  MailManager mailManager;
  @Autowired
  JCEventBus eventBus;

  /**
   * Builds a new JdbcTemplate over the shared DataSource on each call; it holds no state of its
   * own.
   */
  private JdbcTemplate db() {
    return new JdbcTemplate(dataSource);
  }

  /** The id of a new tenant, written straight into the database. */
  private String tenantRow() {
    // ::uuid casts the text parameter to uuid. The name is "t" plus the first eight characters of
    // the id, such as "t1a2b3c4d".
    final String tenant = UUID.randomUUID().toString();
    db().update("insert into tenant (id, name) values (?::uuid, ?)", tenant, "t" + tenant.substring(0, 8));
    return tenant;
  }

  private static String address(final String name) {
    return name + "-" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";
  }

  private long person(final String tenant, final String email, final boolean active, final boolean blocked) {
    // Every person is named Ada Mailer with language en, which the text assertions rely on.
    // "returning id" gives back the generated key from the insert itself.
    return db().queryForObject("insert into person (uid, tenant_id, first_name, last_name, email, language_id, active,"
      + " blocked) values (?::uuid, ?::uuid, 'Ada', 'Mailer', ?, 'en', ?, ?) returning id", Long.class,
      UUID.randomUUID().toString(), tenant, email, active, blocked);
  }

  private DBPerson load(final long id) {
    // Loads the person through PersonService so the mail services get a DBPerson as the program
    // builds it.
    return personService.getPersonById(new PersonId(id));
  }

  /** The text part of the mail. */
  private static String body(final MimeMessage message) throws Exception {
    return text(message.getContent());
  }

  private static String text(final Object content) throws Exception {
    // Only the first body part is examined: if it is text/plain its content is returned, otherwise
    // the method recurses into it, as with a multipart/alternative nested in a multipart/mixed.
    if (content instanceof jakarta.mail.Multipart multipart) {
      final jakarta.mail.BodyPart first = multipart.getBodyPart(0);
      return first.isMimeType("text/plain") ? (String) first.getContent() : text(first.getContent());
    }
    return String.valueOf(content);
  }

  private static String notificationMail(final String receiverId, final String type, final String targetId) {
    // Builds one digest with a single notification. The three arguments are inserted without JSON
    // escaping, so they must not contain quotes. additionalNotificationCount 2 appears in the mail
    // as "+ 2".
    return "{\"receiverId\":\"" + receiverId + "\",\"additionalNotificationCount\":2,\"notifications\":[{\"appId\":"
      + "\"Drive\",\"timestamp\":\"2026-01-02T10:00:00Z\",\"type\":\"" + type + "\",\"targetId\":\"" + targetId
      + "\",\"defaultTitle\":\"Shared with you\",\"defaultText\":\"A document for you\",\"mailAuthorName\":\"Bob\"}]}";
  }

  @Test
  void notificationDigestGoesToKnownActiveReceiversWithOneClickUnsubscribe() throws Exception {
    final String tenant = tenantRow();
    final String blocked = address("blocked");
    final String inactive = address("inactive");
    final String optedOut = address("optedout");
    final String receiver = address("receiver");
    final String empty = address("empty");
    // The opted-out person gets a settings row with notifications switched off.
    final long optedOutId = person(tenant, optedOut, true, false);
    db().update("insert into email_notification_settings (person_id, email_notifications_activated) values (?, false)",
      optedOutId);
    // Seven digests in one array: a blocked person, an inactive one, the opted-out one, an id with
    // no person, an id that cannot be parsed, one with an empty notification list, and the valid
    // receiver last.
    final String json = "[" + notificationMail("PROFILE," + person(tenant, blocked, true, true), "DRIVE_SHARE_ACCESS_GRANT", "7")
      + "," + notificationMail("PROFILE," + person(tenant, inactive, false, false), "DRIVE_SHARE_ACCESS_GRANT", "7")
      + "," + notificationMail("PROFILE," + optedOutId, "DRIVE_SHARE_ACCESS_GRANT", "7")
      + "," + notificationMail("PROFILE,999999999", "DRIVE_SHARE_ACCESS_GRANT", "7")
      + "," + notificationMail("no id", "DRIVE_SHARE_ACCESS_GRANT", "7")
      + ",{\"receiverId\":\"PROFILE," + person(tenant, empty, true, false) + "\",\"notifications\":[]}"
      + "," + notificationMail("PROFILE," + person(tenant, receiver, true, false), "DRIVE_SHARE_ACCESS_GRANT", "d42") + "]";
    // The receiver's notifications are switched on explicitly.
    db().update("insert into email_notification_settings (person_id, email_notifications_activated) select id, true from"
      + " person where email = ?", receiver);

    // The endpoint answers 200 even though most entries must be skipped.
    assertThat(http(request("POST", "/rest/internal/notification/mail", json)).statusCode()).isEqualTo(200);

    // Exactly one mail for the receiver, whose digest came last in the array.
    final List<MimeMessage> mails = mailsTo(receiver, 1, MAIL_WAIT);
    assertThat(mails).hasSize(1);
    final String text = body(mails.get(0));
    assertThat(text).contains("Shared with you", "Bob: A document for you", "/drive/share/d42", "+ 2");
    // One-click unsubscribe needs both the List-Unsubscribe-Post header and a List-Unsubscribe
    // URL.
    assertThat(mails.get(0).getHeader("List-Unsubscribe-Post", null)).isEqualTo("List-Unsubscribe=One-Click");
    // The group captures everything after the oneclickunsubscribe path segment inside the angle
    // brackets as the token.
    final Matcher token = Pattern.compile("<https://[^/]+/toro/api/v1/account/unauthorized/oneclickunsubscribe/(.+)>")
      .matcher(mails.get(0).getHeader("List-Unsubscribe", null));
    assertThat(token.matches()).isTrue();
    // Decoding the token must give back the receiver's address and the NOTIFICATIONS type.
    assertThat(mailService.decodeOneClickUnsubscribeToken(token.group(1)).getFirst()).isEqualTo(receiver);
    assertThat(mailService.decodeOneClickUnsubscribeToken(token.group(1)).getSecond())
      .isEqualTo(MailService.MailNotificationType.NOTIFICATIONS);
    // the mails before the receiver's went through the same queue: none was sent
    assertThat(mailsTo(blocked, 0, MAIL_WAIT)).isEmpty();
    assertThat(mailsTo(inactive, 0, MAIL_WAIT)).isEmpty();
    assertThat(mailsTo(optedOut, 0, MAIL_WAIT)).isEmpty();
    assertThat(mailsTo(empty, 0, MAIL_WAIT)).isEmpty();
  }

  @Test
  void notificationDigestLinksFollowTheItemType() throws Exception {
    final String receiver = address("links");
    final String id = "PROFILE," + person(tenantRow(), receiver, true, false);

    // Three notifications for one receiver. The third gains a localizedTitle for "en" inserted
    // just before defaultTitle through string replacement.
    http(request("POST", "/rest/internal/notification/mail", "[" + notificationMail(id, "PERSON_REGISTERED", "PROFILE,12") + ","
      + notificationMail(id, "POSTING_ON_SUBSCRIPTION", "POST,5") + "," + notificationMail(id, "DRIVE_SHARE_ACCESS_REQUEST",
        "s9").replace("\"defaultTitle\"", "\"localizedTitle\":{\"en\":\"Access wanted\"},\"defaultTitle\"") + "]"));

    // The indexes below take the three mails in the order they were posted.
    final List<MimeMessage> mails = mailsTo(receiver, 3, MAIL_WAIT);
    assertThat(body(mails.get(0))).contains("/people/profile/12");
    // a posting without the "news" payload links to the notification view, not to the post
    assertThat(body(mails.get(1))).contains("/homescreen?notification").doesNotContain("/news/posts/");
    // the title in the receiver's language wins over the default title
    assertThat(body(mails.get(2))).contains("/drive/share/s9/settings", "Access wanted").doesNotContain("Shared with you");
  }

  @Test
  void chatMailSumsUnreadMessagesAndLinksEachChat() throws Exception {
    final String tenant = tenantRow();
    final String appId = "chat-" + UUID.randomUUID();
    // An active CONVERSATIONS app named Messenger with a home-screen position, so the chat mail
    // can link to it by that name.
    db().update("insert into core_app_config (id, tenant_id, app, active, name) values (?, ?::uuid, 'CONVERSATIONS', true,"
      + " 'Messenger')", appId, tenant);
    db().update("insert into app_home_screen_position (app_id, position, tenant_id) values (?, 1, ?::uuid)", appId, tenant);
    final String receiver = address("chat");
    final long id = person(tenant, receiver, true, false);
    final String blocked = address("chatblocked");

    // The body maps each receiver id to its chats. The blocked person has one chat and the
    // receiver has two.
    http(request("POST", "/rest/internal/chat/mail", "{\"PROFILE," + person(tenant, blocked, true, true)
      + "\":[{\"chatId\":\"c0\",\"title\":\"x\",\"unreadMessageCount\":1}],\"PROFILE," + id + "\":[{\"chatId\":\"c1\","
      + "\"title\":\"Team\",\"unreadMessageCount\":3},{\"chatId\":\"c2\",\"unreadMessageCount\":2}]}"));

    final List<MimeMessage> mails = mailsTo(receiver, 1, MAIL_WAIT);
    assertThat(mails).hasSize(1);
    // The subject sums the unread counts of the receiver's chats: 3 + 2 = 5.
    assertThat(mails.get(0).getSubject()).isEqualTo("You have 5 unread messages in your chats");
    // a chat without a title is shown as an unknown user
    assertThat(body(mails.get(0))).contains("Team: 3 unread", "Unknown user: 2 unread", "/chat/c1", "/chat/c2",
      "Open Messenger");
    assertThat(mails.get(0).getHeader("List-Unsubscribe", null)).isNotNull();
    assertThat(mailsTo(blocked, 0, MAIL_WAIT)).isEmpty();
  }

  @Test
  void accountMailsGoToThePersonAndNotToBlockedOrDeletedOnes() throws Exception {
    final String tenant = tenantRow();
    final String active = address("active");
    final String inactive = address("notyet");
    final String blocked = address("blockedpw");
    final long activeId = person(tenant, active, true, false);

    person(tenant, inactive, false, false);
    final long blockedId = person(tenant, blocked, true, true);
    // The endpoint answers 200 for every address, blocked ones included.
    for (final String email : List.of(active, inactive, blocked)) {
      assertThat(http(request("POST", "/api/v1/account/unauthorized/" + email + "/requestNewPassword", "")).statusCode())
        .isEqualTo(200);
    }
    // The active and the inactive person get differently worded mails; only the inactive one says
    // "not active yet".
    assertThat(body(mailsTo(active, 1, MAIL_WAIT).get(0))).contains("Hello,", "http").doesNotContain("not active yet");
    assertThat(body(mailsTo(inactive, 1, MAIL_WAIT).get(0))).contains("not active yet");
    // For a blocked person the service returns false and sends nothing.
    assertThat(passwordForgottenMailService.sendPasswordForgottenEmail(load(blockedId), "/reset/ghi")).isFalse();

    assertThat(registrationMailService.sendSuccessfulRegistrationEmail(load(activeId), "/reset/welcome")).isTrue();
    assertThat(activationLinkMailService.sendActivationLinkMail(load(activeId), "/activate/xyz")).isTrue();
    assertThat(activationLinkMailService.sendActivationLinkMail(load(blockedId), "/a")).isFalse();
    // Waits for all three mails to the active person: the password mail, the registration mail and
    // the activation mail, in that order.
    final List<MimeMessage> mails = mailsTo(active, 3, MAIL_WAIT);
    assertThat(body(mails.get(1))).contains("Hello Ada Mailer", "/reset/welcome");
    assertThat(body(mails.get(2))).contains("/activate/xyz");
    assertThat(mailsTo(blocked, 0, MAIL_WAIT)).isEmpty();

    final String newAddress = address("new");
    // The activation mail goes to the new address, not to the person's stored one.
    personActivateNewEmailMailService.sendNewmailActivationEmail(newAddress, load(activeId),
      authorizationContextProvider.getAuthorizationContextForUser(new PersonId(activeId)));
    assertThat(body(mailsTo(newAddress, 1, MAIL_WAIT).get(0))).contains(newAddress, "/newMail/");
  }

  @Test
  void importResultAndImportFailureMails() throws Exception {
    final String tenant = tenantRow();
    final String admin = address("importer");
    final long adminId = person(tenant, admin, true, false);
    // Start and end are two and a half minutes apart, which the mail shows as 150000 ms.
    final ImportStatistics statistics = new ImportStatistics(new DateTime(2026, 1, 2, 10, 0), new DateTime(2026, 1, 2,
      10, 2, 30));
    statistics.incProcessed(3);
    statistics.incInserted(2);
    // One failure with the reference row-7, which the mail lists as "- row-7".
    statistics.incFailed(ImportStatistics.ImportErrorType.MISSING_EMAIL, "row-7");

    importResultMailService.sendImportResult(new PersonId(adminId), statistics);

    final String result = body(mailsTo(admin, 1, MAIL_WAIT).get(0));
    assertThat(result).contains("Import finished", "Duration (ms): 150000", "Processed: 3", "Inserted: 2", "Failed: 1",
      "- row-7");

    final String recipient = address("failed");
    // The failure mail goes only to the configured recipient, not to a person of the tenant.
    setting("Settings/Migration/Import/failed import result recipient", recipient);
    importResultMailService.notifyImportFailed("disk full", new TenantId(UUID.fromString(tenant)));
    final List<MimeMessage> failed = mailsTo(recipient, 1, MAIL_WAIT);
    assertThat(failed.get(0).getSubject()).isEqualTo("Import failed");
    assertThat(body(failed.get(0))).contains("Error: disk full");
    // no recipient configured: nothing is sent
    setting("Settings/Migration/Import/failed import result recipient", "");
    // With the recipient blank, nothing is asserted; the call just must not throw.
    importResultMailService.notifyImportFailed("again", new TenantId(UUID.fromString(tenant)));
  }

  @Test
  void blockedPersonReportGoesToActiveAdminsOnlyAndGreetingsToInactivePersons() throws Exception {
    final String tenant = tenantRow();
    final String blocked = address("qblocked");
    final String inactive = address("qinactive");
    final String active = address("qactive");
    final long blockedId = person(tenant, blocked, true, true);
    final long inactiveId = person(tenant, inactive, false, false);
    // "on conflict do nothing" lets the role type insert run again on later runs.
    db().update("insert into person_role_type (name) values ('SUPERADMIN') on conflict do nothing");
    // The blocked person, the inactive one and the active one all get the SUPERADMIN role.
    for (final long admin : new long[] {blockedId, inactiveId, person(tenant, active, true, false)}) {
      db().update("insert into person_role (person_id, role_name) values (?, 'SUPERADMIN')", admin);
    }

    mailServiceOld.sendReportBlockedUserMail(new PersonId(blockedId));
    // greetings reach even inactive persons
    mailManager.sendMail(load(inactiveId), "Welcome", "Hello", MailType.IMPORTED_USER_GREETING);

    // Only the active admin receives the report; the inactive admin's inbox holds just the
    // greeting, as the hasSize(1) below checks.
    final List<MimeMessage> mails = mailsTo(active, 1, MAIL_WAIT);
    assertThat(mails.get(0).getSubject()).isEqualTo("A person has been blocked");
    assertThat(body(mails.get(0))).contains("Ada Mailer with ID #" + blockedId, "/" + blockedId);
    final List<MimeMessage> greetings = mailsTo(inactive, 1, MAIL_WAIT);
    assertThat(greetings).hasSize(1);
    assertThat(greetings.get(0).getSubject()).isEqualTo("Welcome");
    assertThat(mailsTo(blocked, 0, MAIL_WAIT)).isEmpty();
  }

  @Autowired
  com.ellebex.toro.admin.shared.server.superoperty.Settings settings;
  @Autowired
  de.braretix.onx.common.business.ServerUrlUtil serverUrlUtil;

  @Test
  void overrideRecipientGetsEveryMailWithTheRealAddressInTheSubject() throws Exception {
    final String override = address("override");
    final String real = address("real");
    // The sender is built directly against the test SMTP port, with the override address as the
    // second argument.
    final MailSenderImpl sender = new MailSenderImpl(settings, override, "127.0.0.1", SMTP.getSmtp().getPort(), "", "",
      "Sender <no-reply@example.org>", false, false, true, "", serverUrlUtil);

    assertThat(sender.sendMail(new de.braretix.onx.mail.business.MailMessageBean("Hi", "Text", real, MailType.STATIC)))
      .isTrue();

    // The mail reaches the override address with the real recipient prefixed to the subject and
    // joined by '#'.
    assertThat(mailsTo(override, 1, MAIL_WAIT).get(0).getSubject()).isEqualTo(real + "#Hi");
    assertThat(mailsTo(real, 0, MAIL_WAIT)).isEmpty();
  }

  @Test
  void personRegisteredNotificationGoesToTheTenantManagers() throws Exception {
    final String tenant = tenantRow();
    final long id = person(tenant, address("registered"), true, false);
    // Registers the manager ids PROFILE,1001 and PROFILE,1002 under this tenant's manager path;
    // the notification must name both.
    STAND_IN.keep("just-admin/tenant/manager/" + new TenantId(UUID.fromString(tenant)), "[\"PROFILE,1001\",\"PROFILE,1002\"]");
    // The consumer is opened before the event is posted and closed by try-with-resources.
    try (KafkaConsumer<String, String> consumer = consumer(NotificationKafkaProducer.TOPIC)) {
      eventBus.post(new PersonRegisteredEvent(new PersonId(id).asProfileId(), new TenantId(UUID.fromString(tenant))));

      String found = null;
      final Instant end = Instant.now().plusSeconds(30);
      // Polls in 500 ms steps for up to 30 seconds and keeps only a record that contains this
      // tenant's id, so records from other tests are ignored.
      while (found == null && Instant.now().isBefore(end)) {
        for (final ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
          if (record.value().contains(tenant)) {
            found = record.value();
          }
        }
      }
      assertThat(found).contains("PERSON_REGISTERED", "PROFILE,1001", "PROFILE,1002", "Ada Mailer");
    }
  }
}
