/*
 * Drives several server features of one tenant end to end against the running test server: SCIM
 * field mappings sent over HTTP and the attribute messages they govern, the tenant member CSV
 * export, item lookup by id, LDAP domain resolution, the profile-image import hook and
 * registration against the import_person table. Each test first creates its persons through the
 * SCIM users endpoint with person(), so they belong to the random tenant of the test instance.
 * Asynchronous effects such as Kafka records and profile updates are awaited with await30, which
 * polls for up to 30 seconds. Changes to shared configuration are undone in finally blocks or by
 * closing the extra context.
 */
package de.braretix.onx.migration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import java.awt.image.BufferedImage;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.sql.DataSource;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.ServerTestBase;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.export.csv.server.CSVExportService;
import de.braretix.onx.migration.business.impl.DomainResolver;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.business.impl.ProfileImageImportPostProcessor;
import de.braretix.onx.migration.business.impl.PersonImportConfiguration;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.RegistrationResult;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;
import de.braretix.onx.profile.model.ProfileSectionType;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * SCIM field mapping and its mapped-attributes consumer, the member CSV export, item lookup and LDAP domain resolution,
 * the profile-image import hook and the registration extension of the customer database import.
 */
class ExportAndLookupJobsTest extends ServerTestBase {
  @Autowired
  PersonService personService;
  @Autowired
  ProfileReadWriteDataService profileData;
  @Autowired
  CSVExportService csvExportService;
  @Autowired
  AuthorizationContextProvider authorizationContextProvider;
  @Autowired
  ItemService itemService;
  @Autowired
  DomainResolver domainResolver;
  @Autowired
  AutowireCapableBeanFactory beanFactory;
  @Autowired
  DataSource dataSource;
  @Autowired
  PersonImportMappingDAO mappingDAO;

  /**
   * A random tenant, so the persons, mappings and published records this class makes are kept
   * apart from those of other tests in the shared database and topics.
   */
  private final TenantId _tenant = TenantId.random();

  private HttpResponse<String> send(final String path, final String method, final String body) throws Exception {
    // the requests declare JSON also without a body
    return http(request(method, path, body).setHeader("Content-Type", "application/json"));
  }

  /** A person of the tenant, made through SCIM provisioning. */
  private DBPerson person(final String lastName) throws Exception {
    // A fresh UUID in the address keeps each call from meeting an earlier person, since the new
    // person is read back by e-mail alone.
    final String email = "export-" + UUID.randomUUID() + "@example.org";
    // The last name goes into the JSON without escaping, so the characters Quote\"Name passed by
    // the export test are read by the JSON parser as Quote"Name; a 201 is required because the
    // person is looked up right after.
    assertThat(send("/internal/profile/scim/users?tenantId=" + _tenant, "POST", "{\"externalId\":\"x-" + UUID.randomUUID()
      + "\",\"firstName\":\"Ada\",\"lastName\":\"" + lastName + "\",\"email\":\"" + email + "\",\"active\":true}").statusCode())
        .isEqualTo(201);
    return personService.getPersonByEmail(email);
  }

  /**
   * Polls what until the predicate accepts its result, failing after 30 seconds, and returns that
   * accepted result, so callers get the value that met the condition instead of reading it again.
   */
  private static <T> T await30(final Callable<T> what, final Predicate<T> until) {
    return await().atMost(Duration.ofSeconds(30)).until(what, until::test);
  }

  /**
   * Adds two TEXT attributes in a section of their own to the live profile configuration, runs the
   * mapping checks against them and restores the earlier configuration in finally even when a
   * check fails, so later tests don't see the extra section.
   */
  @Test
  void fieldMappingIsStoredPublishedAndAppliedToImportedAttributes() throws Exception {
    final DBPerson person = person("Mapped");
    final String base = "/internal/profile/scim/fieldmapping";
    final String creator = "&createdBy=" + person.getId().asProfileId();
    // two TEXT attributes of a section of its own as mapping targets
    final ProfileAttributesConfiguration before = profileData.getAttributesConfiguration();
    // Base-36 nano time makes the attribute and section names unique per run, so a section left
    // over from an aborted run does not clash with this one.
    final String suffix = Long.toString(System.nanoTime(), 36);
    final String mailAttribute = "mail" + suffix;
    final String phoneAttribute = "phone" + suffix;
    // Keeps modules and sections as they were and appends the new section; value() later finds
    // each attribute's section through this configuration.
    profileData.setConfiguration(new ProfileAttributesConfiguration(before.getModules(),
      ImmutableList.<ProfileSectionConfiguration>builder().addAll(before.getSections()).add(new ProfileSectionConfiguration(
        ProfileSectionType.DEFAULT, "scim" + suffix, ImmutableList.of(text(mailAttribute), text(phoneAttribute)), null, null, false)).build()));
    try {
      mapAndImport(person, base, creator, mailAttribute, phoneAttribute);
    } finally {
      profileData.setConfiguration(before);
    }
  }

  private static ProfileAttributeConfiguration text(final String name) {
    return new ProfileAttributeConfiguration(ProfileAttributeType.TEXT, name, null, null, null, null, null, null, null, null, 50,
      null, null);
  }

  /**
   * Walks the mapping lifecycle in order: refused requests, version 1 stored and read back,
   * republished, imported attributes applied or ignored by version and tenant, then version 2
   * without the phone attribute. The steps depend on each other, e.g. the version 2 check only
   * holds because exactly one mapping was stored before.
   */
  private void mapAndImport(final DBPerson person, final String base, final String creator, final String mailAttribute, final String phoneAttribute)
    throws Exception {
    // Without tenantId the read is refused with 400.
    assertThat(send(base, "GET", null).statusCode()).isEqualTo(400);
    // Without createdBy the write is refused with 400 although the body itself is valid.
    assertThat(send(base + "?tenantId=" + _tenant, "POST", "{\"mail\":[\"" + mailAttribute + "\"]}").statusCode()).isEqualTo(400);
    // two source fields may not map to one attribute
    assertThat(send(base + "?tenantId=" + _tenant + creator, "POST", "{\"mail\":[\"" + mailAttribute + "\"],\"work\":[\"" + mailAttribute + "\"]}")
      .statusCode()).isEqualTo(400);
    // Republishing answers 200 even before the tenant has any mapping.
    assertThat(send(base + "/republish?tenantId=" + _tenant, "POST", null).statusCode()).isEqualTo(200);

    final HttpResponse<String> created = send(base + "?tenantId=" + _tenant + creator, "POST",
      "{\"mail\":[\"" + mailAttribute + "\"],\"phone\":[\"" + phoneAttribute + "\"]}");
    assertThat(created.statusCode()).isEqualTo(200);
    // The first stored mapping of the tenant gets version 1, and the answer echoes both target
    // attributes.
    assertThat(created.body()).contains("\"version\":1", mailAttribute, phoneAttribute);
    final HttpResponse<String> read = send(base + "?tenantId=" + _tenant, "GET", null);
    assertThat(read.statusCode()).isEqualTo(200);
    assertThat(read.body()).contains("\"version\":1", "\"phone\"");
    assertThat(send(base + "/republish?tenantId=" + _tenant, "POST", null).statusCode()).isEqualTo(200);
    // published() waits until at least two records keyed by this tenant have been read from the
    // start of the topic; hasSize(2) then checks that no third one had been read by that time.
    assertThat(published(_tenant.toString())).hasSize(2);

    // Attribute messages are keyed by the person's uid and carry the tenant and mapping version
    // they were built with.
    final String uid = person.getUid().toString();
    // attributes mapped with another version or for another tenant are ignored
    publish("just.import.user.attributes", uid,
      "{\"fieldMappingVersion\":2,\"tenantId\":\"" + _tenant.getId() + "\",\"attribute\":{\"" + mailAttribute + "\":\"stale\"}}");
    publish("just.import.user.attributes", uid,
      "{\"fieldMappingVersion\":1,\"tenantId\":\"" + UUID.randomUUID() + "\",\"attribute\":{\"" + mailAttribute + "\":\"alien\"}}");
    publish("just.import.user.attributes", uid,
      "{\"fieldMappingVersion\":1,\"tenantId\":\"" + _tenant.getId() + "\",\"attribute\":{\"" + phoneAttribute + "\":\"0123 456\"}}");
    // Waiting for the phone value, sent after the two ignored messages, gives those messages time
    // to be consumed before the mail attribute is checked for null.
    await30(() -> value(person, phoneAttribute), "0123 456"::equals);
    assertThat(value(person, mailAttribute)).isNull();
    // a new value replaces the old one
    publish("just.import.user.attributes", uid,
      "{\"fieldMappingVersion\":1,\"tenantId\":\"" + _tenant.getId() + "\",\"attribute\":{\"" + phoneAttribute + "\":\"0999\"}}");
    // The second message for the same attribute overwrites the value instead of adding one, so
    // value() gives 0999 alone, not 0123 456,0999.
    await30(() -> value(person, phoneAttribute), "0999"::equals);

    // a new mapping without the phone attribute clears its values on the profiles imported through SCIM
    final HttpResponse<String> next = send(base + "?tenantId=" + _tenant + creator, "POST", "{\"mail\":[\"" + mailAttribute + "\"]}");
    // Storing another mapping raises the version from 1 to 2.
    assertThat(next.body()).contains("\"version\":2");
    // Checked without waiting: the phone value is already gone when the POST answers.
    assertThat(value(person, phoneAttribute)).isNull();
  }

  /** The values of the attribute, joined by ','; null when it has none. */
  @Nullable
  private String value(final DBPerson person, final String attribute) {
    // Finds the attribute's section through the current configuration, reads only that section of
    // the person's profile and collects the values of every attribute of that name across all
    // blocks.
    final ProfileAttributesConfiguration configuration = profileData.getAttributesConfiguration();
    final String section = configuration.getAttributesToSectionsConfigMap().get(attribute);
    final ProfileSection found = profileData.getProfileSection(person.getId().asProfileId(), ImmutableSet.of(section),
      configuration).get(section);
    // A profile with nothing in that section yields no entry in the map.
    if (found == null) {
      return null;
    }
    // Joining no values gives the empty string, which becomes null so callers can tell that no
    // value exists; two values a and b give "a,b".
    return found.getAttributeBlocks().stream().flatMap(block -> block.getAttributes().stream())
      .filter(each -> each.getName().equals(attribute)).flatMap(each -> each.getValues().stream())
      .collect(Collectors.collectingAndThen(Collectors.joining(","), joined -> joined.isEmpty() ? null : joined));
  }

  /** The field mappings published for the tenant on just.import.fieldMapping. */
  private List<String> published(final String tenant) {
    // A consumer without group id: assign() and seekToBeginning() read every partition from the
    // start without group membership or committed offsets, so records published before this call
    // are found too.
    try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(Map.of("bootstrap.servers", KAFKA.getBrokersAsString()),
        new StringDeserializer(), new StringDeserializer())) {
      final List<TopicPartition> partitions = consumer.partitionsFor("just.import.fieldMapping").stream()
        .map(info -> new TopicPartition(info.topic(), info.partition())).collect(Collectors.toList());
      consumer.assign(partitions);
      consumer.seekToBeginning(partitions);
      final List<String> found = new ArrayList<>();
      // found lives outside the lambda, so records from every poll add up until the predicate sees
      // two of them; records keyed by another tenant are skipped.
      return await30(() -> {
        for (final ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
          if (tenant.equals(record.key())) {
            found.add(record.value());
          }
        }
        return found;
      }, list -> list.size() >= 2);
    }
  }

  /**
   * Exports the tenant's members as a user allowed everything and checks quoting and row shape,
   * then shows that the platform export refuses a plain member.
   */
  @Test
  void memberCsvExportListsTheTenantsMembersForThoseAllowed() throws Exception {
    final DBPerson first = person("Quote\\\"Name");
    final DBPerson second = person("Second");
    final String csv = csvExportService.getTenantMembersAsCSV(
      new EverythingAllowedAuthorizationCheckContextWithUserId(first.getId(), _tenant, "en"));
    // The header plus the two members of this fresh tenant make three lines; the trailing newline
    // adds no empty element because split drops trailing empty strings.
    final String[] lines = csv.split("\n");
    assertThat(lines).hasSize(3);
    // The stored last name Quote"Name appears as "Quote""Name": the field is wrapped in quotes and
    // its inner quote doubled.
    assertThat(csv).endsWith("\n").contains("\"Quote\"\"Name\"", "\"Second\"");
    // split with limit -1 keeps trailing empty fields of the member row, so empty last columns
    // still count; the header must have the same number of fields.
    assertThat(lines[0].split(";").length).isEqualTo(lines[1].split(";", -1).length);

    // a member without administration rights may not export
    assertThatThrownBy(() -> csvExportService.getPlatformMembersAsCSV(
      authorizationContextProvider.getAuthorizationContext(second.getId(), _tenant, "en")))
        .isInstanceOf(PermissionDeniedException.class);
  }

  /**
   * Looks up a profile, the tenant, a random document id and a person id that should not exist in
   * one call, then resolves domains from LDAP names and from plain strings.
   */
  @Test
  void itemLookupAndLdapDomainResolution() throws Exception {
    final ProfileId profile = person("Item").getId().asProfileId();
    // A fixed high id taken to match no person; it serves as the unknown item below.
    final ProfileId unknown = new PersonId(999999999L).asProfileId();
    final DriveDocumentId document = DriveDocumentId.random();
    // The unknown id is left out of the result map rather than mapped to null, so three keys
    // remain; the random document id still has a key.
    final Map<ItemId, ?> items = itemService.getByIds(ImmutableList.<ItemId>of(profile, _tenant, document, unknown));
    assertThat(items.keySet()).containsExactlyInAnyOrder(profile, _tenant, document);
    // A profile is its own root item.
    assertThat(itemService.getRootItem(profile).getId()).isEqualTo(profile);
    // getById gives null for the unknown id, while getByIdNonNull throws InvalidIDException for
    // it.
    assertThat(itemService.getById(unknown)).isNull();
    assertThatThrownBy(() -> itemService.getByIdNonNull(unknown)).isInstanceOf(InvalidIDException.class);

    // The dc components of the DN are joined with dots and the uid and ou parts ignored:
    // uid=ada,ou=people,dc=example,dc=org gives example.org.
    assertThat(domainResolver.getDomain(new LdapName("uid=ada,ou=people,dc=example,dc=org")).getName()).isEqualTo("example.org");
    // A plain string is taken as the domain name as it is.
    assertThat(domainResolver.getDomain("corp.example").getName()).isEqualTo("corp.example");
    // A DN without any dc component gives no domain and raises InvalidNameException.
    assertThatThrownBy(() -> domainResolver.getDomain(new LdapName("uid=ada,ou=people")))
      .isInstanceOf(InvalidNameException.class);
  }

  /**
   * Builds the import hook outside the context with constructor autowiring, so its image directory
   * and override flag can be set for this test alone.
   */
  @Test
  void profileImageHookUploadsTheImageNamedAfterTheExternalId(@TempDir final Path dir) throws Exception {
    final DBPerson person = person("Pictured");
    final String externalId = "img-" + UUID.randomUUID();
    // An 8x8 PNG named after the external id with an upper-case .PNG extension; the hook finds it
    // by the external id, and the stored image name keeps that extension.
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", dir.resolve(externalId + ".PNG").toFile());
    final ProfileImageImportPostProcessor hook = (ProfileImageImportPostProcessor) beanFactory.autowire(
      ProfileImageImportPostProcessor.class, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
    hook.setImageDirectory(dir.toFile());
    hook.setAllowOverride(false);
    // One imported row linking the SCIM person to the external id the image file is named after.
    final List<CSVPersonImportModel> imported = List.of(new CSVPersonImportModel(person, externalId, _tenant));
    hook.process(imported, new ImportUpdateEventCollector());
    // Read fresh from the service so that the value written by the hook is seen.
    final String image = personService.getPersonById(person.getId()).getImage();
    assertThat(image).endsWith(".PNG");
    // The upload is confirmed by a recorded PUT to the storage service whose path contains the
    // stored image name.
    assertThat(STAND_IN.getReceived()).anyMatch(r -> r.service().equals("just-storage") && r.method().equals("PUT")
      && r.path().contains(image));

    // without allowOverride an existing image stays
    hook.process(imported, new ImportUpdateEventCollector());
    // With allowOverride false the second run leaves the image name unchanged, although the same
    // file is still in the directory.
    assertThat(personService.getPersonById(person.getId()).getImage()).isEqualTo(image);
  }

  /**
   * Registration through a context built with the customer import switched on: only addresses
   * present in import_person with matching names may register, and a successful registration takes
   * over the row's data and its external-id mapping.
   */
  @Test
  void customerDatabaseRegistrationChecksTheRegistrationAndImportsThePerson() throws Exception {
    final String known = "stud-reg-" + UUID.randomUUID() + "@example.org";
    final String externalId = "reg-" + UUID.randomUUID();
    // The row is written straight into import_person through JDBC, with active passed as the
    // string "true" as in the other inserts into this table.
    new JdbcTemplate(dataSource).update("insert into import_person (external_id, email, firstname, lastname, language, active)"
      + " values (?,?,?,?,?,?)", externalId, known, "Lise", "Imported", "de", "true");
    // registered accounts wait for their activation, which the customer registration gives after the import
    setting("Settings/Registration/activation via opt-in enabled", "true");
    // try-with-resources closes the extra context so its beans do not outlive the test.
    try (ConfigurableApplicationContext configured = configuredWith(PersonImportConfiguration.class,
      "just.import.studienstiftung.enabled=true")) {
      final RegistrationService registration = configured.getBean(RegistrationService.class);
      // a person missing from the import database, or registering with other names, is refused
      final String unknown = "stud-reg-" + UUID.randomUUID() + "@example.org";
      assertThatThrownBy(() -> registration.register(registrationModel(unknown, "Imported"), "en"))
        .isInstanceOf(RegistrationValidationException.class);
      assertThatThrownBy(() -> registration.register(registrationModel(known, "Typed"), "en"))
        .isInstanceOf(RegistrationValidationException.class);
      // The refused registration leaves no person behind.
      assertThat(personService.getPersonByEmail(unknown)).isNull();

      // The registering user types "Imported", the last name stored in the row.
      final RegistrationResult registered = registration.register(registrationModel(known, "Imported"), "en");
      final DBPerson person = personService.getPersonById(registered.getPersonId());
      // The active flag and language de match the import row, not the registration, which gives
      // only names, address and password.
      assertThat(person.isActive()).isTrue();
      assertThat(person.getLanguageId()).isEqualTo("de");
      // NONE is expected although the test sets no birthday visibility anywhere.
      assertThat(person.getBirthdayVisibility()).isEqualTo(BirthdayVisibility.NONE);
      // The row's external id now maps to the new person in this tenant.
      assertThat(mappingDAO.getInternalId(externalId, _tenant)).isEqualTo(person.getId());
    }
  }

  /**
   * Registration data for the test tenant with first name Lise, a random password and accepted
   * terms; only address and last name vary between calls.
   */
  private RegistrationModel registrationModel(final String email, final String lastName) {
    final RegistrationModel model = new RegistrationModel();
    model.setFirstname("Lise");
    model.setLastname(lastName);
    model.setEmail(email);
    model.setPassword("Secret-Pass-" + UUID.randomUUID());
    model.setTermsAccepted(true);
    model.setTenantId(_tenant);
    return model;
  }
}
