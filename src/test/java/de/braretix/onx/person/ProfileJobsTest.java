/*
 * Integration tests that register persons in random tenants and then drive the profile, person,
 * setting, teaser and image services as particular users, passing each user's authorization
 * context. Permission grants reach the permission service asynchronously, so tests that depend on
 * a role poll the permission connector with Awaitility for up to ten seconds before asserting.
 * Tests that change the shared attribute configuration read it first and restore it in a finally
 * block, so later tests see the same sections. Image tests check storage traffic through the
 * inherited STAND_IN object, which records received requests and can hold content at a given path.
 */
package de.braretix.onx.person;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import java.time.Duration;
import java.util.Set;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import de.braretix.onx.ServerTestBase;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.Profile;
import de.braretix.onx.profile.model.ProfilePersonalData;
import de.braretix.onx.server.business.impl.ProfileImageCleanupUpdateProcessor;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;
import de.braretix.onx.profile.model.ProfileSectionType;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.business.impl.PersonSettingServiceImpl;
import de.braretix.onx.person.shared.model.PersonPlaceholderTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import com.google.common.collect.ImmutableMap;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.beans.factory.annotation.Autowired;

/** Profiles: view and visibility through the permission service, roles, blocking, names and personal data. */
class ProfileJobsTest extends ServerTestBase {
  @Autowired
  RegistrationService registrationService;
  @Autowired
  PersonService personService;
  @Autowired
  ProfileService profileService;
  /**
   * Asked directly for role results, so tests can wait until a grant or revocation has reached the
   * permission service before using the profile service.
   */
  @Autowired
  PermissionRequestConnector permission;
  @Autowired
  AuthorizationContextProvider contexts;
  @Autowired
  PersonSettingService personSettingService;
  @Autowired
  ProfileTeaserService teaserService;
  /**
   * Run by hand in the last test so that cleanup happens at a known point rather than on a
   * schedule.
   */
  @Autowired
  ProfileImageCleanupUpdateProcessor imageCleanup;
  /**
   * Publishes role assignments the way an external admin service would; the tenant manager test
   * uses it because no service method here grants the manage role.
   */
  @Autowired
  SingleRoleAssignmentProducer roleProducer;

  /**
   * Each call registers a new person from the shared model helper for the given tenant, so tests
   * never share persons. The title may be null, which most tests pass. Registration skips the
   * authorization check, and the returned profile id is turned into the person id that the other
   * services take.
   */
  PersonId create(final TenantId tenantId, final String title) throws Exception {
    final var model = PersonJobsTest.model(tenantId);
    model.setTitle(title);
    return registrationService.createProfileWithoutAuthCheck(model).asPersonId();
  }

  /**
   * Tests act as a given person by passing this context; the everything-allowed context is used
   * only where no acting user matters.
   */
  AuthorizationContext ctx(final PersonId id) {
    return contexts.getAuthorizationContextForUser(id);
  }

  /**
   * Only first and last name vary. The fixed title "Prof." lets the rename test check that the
   * title is stored on the person as well, and the additional title is left null.
   */
  static NameSettings names(final String first, final String last) {
    return new NameSettings() {
      public String getFirstName() {
        return first;
      }

      public String getLastName() {
        return last;
      }

      public String getTitle() {
        return "Prof.";
      }

      public String getAdditionalTitle() {
        return null;
      }
    };
  }

  @Test
  void profileIsVisibleToMembersOfItsTenantOnlyWhileActive() throws Exception {
    final TenantId tenant = TenantId.random();
    final PersonId reader = create(tenant, null);
    final PersonId owner = create(tenant, "Dr.");
    final PersonId stranger = create(TenantId.random(), null);
    final Role read = Role.read(owner.asProfileId().asString());
    // Creating the owner grants same-tenant readers the read role only asynchronously; without
    // this wait the visibility assertions below could see a profile that is not yet readable.
    await().atMost(Duration.ofSeconds(10)).until(() -> permission.hasRoles(Set.of(read), Set.of(Role.profileRole(reader.getId())))
      .get(read) == AuthorizationResult.OK);

    final Profile seen = profileService.getProfileById(owner.asProfileId(), ctx(reader));
    assertThat(seen.isVisible()).isTrue();
    assertThat(seen.getTitle()).isEqualTo("Dr.");
    assertThat(profileService.getVisibleAttributesById(owner.asProfileId(), ctx(reader))).isNotNull();
    // A reader from another tenant gets a profile object marked invisible with its title withheld,
    // not an exception.
    final Profile hidden = profileService.getProfileById(owner.asProfileId(), ctx(stranger));
    assertThat(hidden.isVisible()).isFalse();
    assertThat(hidden.getTitle()).isNull();

    // Deactivation revokes the read role asynchronously, so the next wait polls until the result
    // turns NOT_ALLOWED.
    personService.setAccountActivated(owner, false, EverythingAllowedAuthorizationCheckContext.INSTANCE);
    await().atMost(Duration.ofSeconds(10)).until(() -> permission.hasRoles(Set.of(read), Set.of(Role.profileRole(reader.getId())))
      .get(read) == AuthorizationResult.NOT_ALLOWED);
    assertThat(profileService.getProfileById(owner.asProfileId(), ctx(reader)).isVisible()).isFalse();
    // The deactivated owner still sees their own profile as visible, unlike the reader.
    assertThat(profileService.getProfileById(owner.asProfileId(), ctx(owner)).isVisible()).isTrue();
  }

  @Test
  void onlyAdministratorsEditRolesAndBlock() throws Exception {
    final TenantId tenant = TenantId.random();
    final PersonId admin = create(tenant, null);
    final PersonId user = create(tenant, null);
    // The first administrator has to be set up with the everything-allowed context, because no
    // user holds the rights to grant it yet.
    profileService.savePersonRoles(admin.asProfileId(), Set.of(PersonRole.valueOf("ADMINISTRATOR")),
      EverythingAllowedAuthorizationCheckContext.INSTANCE);

    final Role administrator = Role.staticRole("ADMINISTRATOR");
    // Role assignments for calls made with the administrator's context are checked against the
    // permission service, so the static ADMINISTRATOR role must be visible there first.
    await().atMost(Duration.ofSeconds(10)).until(() -> permission.hasRoles(Set.of(administrator),
      Set.of(Role.profileRole(admin.getId()))).get(administrator) == AuthorizationResult.OK);
    // A plain user cannot raise their own role; the call fails with a permission error.
    assertThatThrownBy(() -> profileService.savePersonRoles(user.asProfileId(), Set.of(PersonRole.valueOf("ADMINISTRATOR")),
      ctx(user))).isInstanceOf(PermissionDeniedException.class);
    // A non-administrator gets an empty list of editable roles rather than an error, while an
    // administrator gets at least USER, ADMINISTRATOR and TECHNICAL.
    assertThat(profileService.getEditableRolesForProfile(user.asProfileId(), ctx(user))).isEmpty();
    assertThat(profileService.getEditableRolesForProfile(user.asProfileId(), ctx(admin)))
      .extracting(PersonRole::getName).contains("USER", "ADMINISTRATOR", "TECHNICAL");
    // A freshly registered person holds exactly the USER role.
    assertThat(profileService.getProfileById(user.asProfileId(), ctx(admin)).getRoles())
      .extracting(PersonRole::getName).containsExactly("USER");

    // Blocking needs administrator rights: a user trying to block the administrator is refused,
    // and the administrator then blocks and unblocks the user, each change being visible on the
    // stored person.
    assertThatThrownBy(() -> personService.setPersonBlocked(admin, true, ctx(user)))
      .isInstanceOf(PermissionDeniedException.class);
    personService.setPersonBlocked(user, true, ctx(admin));
    assertThat(personService.getPersonById(user).isBlocked()).isTrue();
    personService.setPersonBlocked(user, false, ctx(admin));
    assertThat(personService.getPersonById(user).isBlocked()).isFalse();
  }

  @Test
  void namePersonalDataAndLanguageChanges() throws Exception {
    final TenantId tenant = TenantId.random();
    final PersonId owner = create(tenant, null);
    final ProfileId profile = owner.asProfileId();
    final PersonId other = create(tenant, null);

    // The owner renames the profile; the full name must contain both parts and the fixed "Prof."
    // title from the helper is written to the person.
    final Profile renamed = profileService.updateProfileNameSettings(profile, names("Grace", "Hopper"), ctx(owner));
    assertThat(renamed.getFullName()).contains("Grace").contains("Hopper");
    assertThat(personService.getPersonById(owner).getTitle()).isEqualTo("Prof.");
    assertThatThrownBy(() -> profileService.updateProfileNameSettings(profile, names("X", "Y"), ctx(other)))
      .isInstanceOf(PermissionDeniedException.class);
    // An empty first name is refused for a reason other than permissions, and the refused update
    // leaves the earlier last name in place.
    assertThatThrownBy(() -> profileService.updateProfileNameSettings(profile, names("", "Y"), ctx(owner)))
      .isNotInstanceOf(PermissionDeniedException.class);
    assertThat(personService.getPersonById(owner).getLastName()).isEqualTo("Hopper");

    // new Date(0) is the epoch instant, used only as some birthday; the visibility and time zone
    // are what the read-back checks.
    profileService.saveProfilePersonalData(profile, new ProfilePersonalData(new java.util.Date(0),
      BirthdayVisibility.DAY_AND_MONTH, TimeZone.GABON), ctx(owner));
    final ProfilePersonalData data = profileService.getProfilePersonalData(profile, ctx(owner));
    assertThat(data.getBirthdayVisibility()).isEqualTo(BirthdayVisibility.DAY_AND_MONTH);
    assertThat(data.getTimezone()).isEqualTo(TimeZone.GABON);

    personService.changeLanguageForUser(owner, "de");
    assertThat(personService.getPersonById(owner).getLanguageId()).isEqualTo("de");
    // An unknown language code is not stored; the test only requires that the stored id differs
    // from it.
    personService.changeLanguageForUser(owner, "no-such-language");
    assertThat(personService.getPersonById(owner).getLanguageId()).isNotEqualTo("no-such-language");
  }

  @Test
  void attributeConfigurationAndValuesPerSection() throws Exception {
    final TenantId tenant = TenantId.random();
    final PersonId admin = create(tenant, null);
    final PersonId owner = create(tenant, null);
    profileService.savePersonRoles(admin.asProfileId(), Set.of(PersonRole.valueOf("ADMINISTRATOR")),
      EverythingAllowedAuthorizationCheckContext.INSTANCE);
    final ProfileAttributesConfiguration before = profileService.getAttributesConfiguration(ctx(admin));
    // nanoTime written in base 36 gives section and attribute names that differ from run to run,
    // so the added sections never clash with ones already in the shared configuration.
    final String suffix = Long.toString(System.nanoTime(), 36);
    // A plain text attribute; the 50 given here pairs with the 51-character value saved further
    // down, which the service refuses.
    final ProfileAttributeConfiguration hobby = new ProfileAttributeConfiguration(ProfileAttributeType.TEXT, "hobby" + suffix,
      null, null, null, null, null, null, null, null, 50, null, null);
    // A chronology section holding one text attribute, with two role sets and a true flag; after
    // storing, the second set (ADMINISTRATOR) is what comes back as the section's availableFor.
    final ProfileSectionConfiguration chronology = new ProfileSectionConfiguration(ProfileSectionType.CHRONOLOGY,
      "career" + suffix, ImmutableList.of(new ProfileAttributeConfiguration(ProfileAttributeType.TEXT, "job" + suffix,
        null, null, null, null, null, null, null, null, 50, null, null)),
      ImmutableSet.of("USER"), ImmutableSet.of("ADMINISTRATOR"), true);
    final ProfileSectionConfiguration leisure = new ProfileSectionConfiguration(ProfileSectionType.DEFAULT,
      "leisure" + suffix, ImmutableList.of(hobby), null, null, false);
    // The new configuration keeps the existing modules and sections and appends the two test
    // sections, so restoring the earlier configuration later removes only them.
    final ProfileAttributesConfiguration config = new ProfileAttributesConfiguration(before.getModules(),
      ImmutableList.<ProfileSectionConfiguration>builder().addAll(before.getSections()).add(chronology, leisure).build());
    // Changing the attribute configuration needs administrator rights.
    assertThatThrownBy(() -> profileService.setAttributesConfiguration(config, ctx(owner)))
      .isInstanceOf(PermissionDeniedException.class);
    // Everything after the configuration change runs inside try so that the finally block restores
    // the earlier configuration even when an assertion fails.
    try {
      profileService.setAttributesConfiguration(config, ctx(admin));
      final ProfileSectionConfiguration stored = profileService.getAttributesConfiguration(ctx(admin)).getSections()
        .stream().filter(s -> s.getName().equals("career" + suffix)).findFirst().orElseThrow();
      // a chronology section gets a period attribute and keeps whom it is available for
      assertThat(stored.getAttributes()).extracting(ProfileAttributeConfiguration::getType)
        .contains(ProfileAttributeType.MONTH_YEAR_PERIOD);
      assertThat(stored.getAvailableFor()).containsExactly("ADMINISTRATOR");

      // The owner saves one block with a single value into the new section; reading the section
      // back, the first block's first attribute holds exactly that value.
      profileService.saveProfileAttributeBlock(owner.asProfileId(), "leisure" + suffix, new ProfileAttributeBlock(null,
        ImmutableList.of(new ProfileAttribute("hobby" + suffix, ProfileAttributeType.TEXT, ImmutableList.of("chess")))),
        ctx(owner));
      assertThat(profileService.getProfileSection(owner.asProfileId(), "leisure" + suffix, ctx(owner))
        .getAttributeBlocks().get(0).getAttributes().get(0).getValues()).containsExactly("chess");
      // A 51-character value is refused with a non-permission error, while the 50 set on the
      // attribute configuration let the short value through.
      assertThatThrownBy(() -> profileService.saveProfileAttributeBlock(owner.asProfileId(), "leisure" + suffix,
        new ProfileAttributeBlock(null, ImmutableList.of(new ProfileAttribute("hobby" + suffix, ProfileAttributeType.TEXT,
          ImmutableList.of("x".repeat(51))))), ctx(owner))).isNotInstanceOf(PermissionDeniedException.class);
    } finally {
      profileService.setAttributesConfiguration(before, ctx(admin));
    }
  }

  @Test
  void attributeBlocksOfAProfileAreDeletedOnlyWithEditPermission() throws Exception {
    final TenantId tenant = TenantId.random();
    final PersonId admin = create(tenant, null);
    final PersonId owner = create(tenant, null);
    final PersonId colleague = create(tenant, null);
    profileService.savePersonRoles(admin.asProfileId(), Set.of(PersonRole.valueOf("ADMINISTRATOR")),
      EverythingAllowedAuthorizationCheckContext.INSTANCE);
    final ProfileAttributesConfiguration before = profileService.getAttributesConfiguration(ctx(admin));
    final String suffix = Long.toString(System.nanoTime(), 36);
    final ProfileSectionConfiguration leisure = new ProfileSectionConfiguration(ProfileSectionType.DEFAULT,
      "leisure" + suffix, ImmutableList.of(new ProfileAttributeConfiguration(ProfileAttributeType.TEXT, "hobby" + suffix,
        null, null, null, null, null, null, null, null, 50, null, null)), null, null, false);
    // The section is added before the try block, so restoring the earlier configuration in finally
    // applies only after this call succeeded.
    profileService.setAttributesConfiguration(new ProfileAttributesConfiguration(before.getModules(),
      ImmutableList.<ProfileSectionConfiguration>builder().addAll(before.getSections()).add(leisure).build()), ctx(admin));
    try {
      final ProfileAttributeBlock saved = profileService.saveProfileAttributeBlock(owner.asProfileId(), "leisure" + suffix,
        new ProfileAttributeBlock(null, ImmutableList.of(new ProfileAttribute("hobby" + suffix, ProfileAttributeType.TEXT,
          ImmutableList.of("chess")))), ctx(owner));
      // A colleague in the same tenant cannot delete the owner's block; the order index comes from
      // the block the save returned.
      assertThatThrownBy(() -> profileService.deleteVisibleAndWritableProfileBlockAttributes(owner.asProfileId(),
        "leisure" + suffix, saved.getOrderIndex(), ctx(colleague))).isInstanceOf(PermissionDeniedException.class);
      // The refused delete left the block and its value unchanged.
      assertThat(profileService.getProfileSection(owner.asProfileId(), "leisure" + suffix, ctx(owner))
        .getAttributeBlocks().get(0).getAttributes().get(0).getValues()).containsExactly("chess");
    } finally {
      profileService.setAttributesConfiguration(before, ctx(admin));
    }
  }

  @Test
  void settingsHomeScreenAndTranslationLanguage() throws Exception {
    final TenantId tenant = TenantId.random();
    final PersonId owner = create(tenant, null);
    // Storing raw settings returns the resulting map, which then holds the new value.
    assertThat(personSettingService.setRawSettings(owner, ImmutableMap.of("LAST_USED_APP", "wiki")))
      .containsEntry("LAST_USED_APP", "wiki");
    // A map with an unknown key is refused as a whole: the valid LAST_USED_APP value in the same
    // call is not written, so the earlier value remains.
    assertThatThrownBy(() -> personSettingService.setRawSettings(owner, ImmutableMap.of("LAST_USED_APP", "news",
      "NO_SUCH_KEY", "x"))).isInstanceOf(IllegalArgumentException.class);
    assertThat(personSettingService.getRawSettings(owner)).containsEntry("LAST_USED_APP", "wiki");

    // Two home screen pages are stored for this tenant: wiki and drive on the first, news on the
    // second.
    personSettingService.setHomeScreenApps(owner, ImmutableList.of(ImmutableList.of(new AppId("wiki"), new AppId("drive")),
      ImmutableList.of(new AppId("news"))), tenant);
    final ImmutableList<ImmutableList<AppId>> pages = personSettingService.getHomeScreenApps(owner, tenant);
    // The pages come back padded to MAX_HOME_SCREEN_PAGES, with the stored pages first and in
    // order.
    assertThat(pages).hasSize(PersonSettingServiceImpl.MAX_HOME_SCREEN_PAGES);
    assertThat(pages.get(0)).containsExactly(new AppId("wiki"), new AppId("drive"));
    assertThat(pages.get(1)).containsExactly(new AppId("news"));
    // Home screen apps are kept per tenant, so for another tenant the first page is empty.
    assertThat(personSettingService.getHomeScreenApps(owner, TenantId.random()).get(0)).isEmpty();

    personSettingService.setTranslationLanguage(owner, TranslationLanguage.FR);
    assertThat(personSettingService.getTranslationLanguage(owner)).contains(TranslationLanguage.FR);
    // Passing null clears the translation language, and reading it then yields an empty Optional.
    personSettingService.setTranslationLanguage(owner, null);
    assertThat(personSettingService.getTranslationLanguage(owner)).isEqualTo(Optional.empty());
  }

  @Test
  void teasersAreFullOnlyForReadableProfiles() throws Exception {
    final TenantId tenant = TenantId.random();
    final PersonId reader = create(tenant, null);
    final PersonId colleague = create(tenant, null);
    final PersonId stranger = create(TenantId.random(), null);
    final Role read = Role.read(colleague.asProfileId().asString());
    // The teaser result depends on the read role, so the wait makes sure the reader can read the
    // colleague's profile first.
    await().atMost(Duration.ofSeconds(10)).until(() -> permission.hasRoles(Set.of(read), Set.of(Role.profileRole(reader.getId())))
      .get(read) == AuthorizationResult.OK);
    // One call returns a teaser for each requested id: a full teaser for the readable colleague,
    // whose last name the test expects from the shared model helper, and a placeholder for the
    // person in another tenant.
    final Map<PersonId, PersonTeaserModel> teasers = teaserService.getPersonTeasersByIds(Set.of(colleague, stranger),
      ctx(reader));
    assertThat(teasers.get(colleague)).isNotInstanceOf(PersonPlaceholderTeaserModel.class);
    assertThat(teasers.get(colleague).getLastname()).isEqualTo("Lovelace");
    assertThat(teasers.get(stranger)).isInstanceOf(PersonPlaceholderTeaserModel.class);
  }

  @Test
  void profileImageIsStoredAndDeleted() throws Exception {
    final PersonId owner = create(TenantId.random(), null);
    final PersonId other = create(TenantId.random(), null);
    // Writes a 20 by 20 RGB image as PNG into memory so the upload has valid image bytes.
    final ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
    final MockMultipartFile image = new MockMultipartFile("image", "me.png", "image/png", png.toByteArray());
    // Only the owner may upload; another person is refused with a permission error.
    assertThatThrownBy(() -> profileService.saveProfileImage(owner.asProfileId(), image, ctx(other)))
      .isInstanceOf(PermissionDeniedException.class);
    // A text file is refused by the image service for a reason other than permissions.
    assertThatThrownBy(() -> profileService.saveProfileImage(owner.asProfileId(),
      new MockMultipartFile("image", "me.txt", "text/plain", "no image".getBytes()), ctx(owner)))
      .isNotInstanceOf(PermissionDeniedException.class);
    profileService.saveProfileImage(owner.asProfileId(), image, ctx(owner));
    final String stored = personService.getPersonById(owner).getImage();
    assertThat(stored).isNotNull();
    // Because && binds tighter than ||, this matches a request to the just-storage service whose
    // path holds the stored image name, or any request whose body holds it.
    assertThat(STAND_IN.getReceived()).anyMatch(r -> r.service().equals("just-storage") && r.path().contains(stored)
      || r.body().contains(stored));
    // Deleting the image clears the image reference on the person.
    profileService.deleteProfileImage(owner.asProfileId(), ctx(owner));
    assertThat(personService.getPersonById(owner).getImage()).isNull();
  }

  @Test
  void tenantManagerDeletesTheDeactivatedPersonsOfTheTenant() throws Exception {
    final TenantId tenant = TenantId.random();
    final PersonId manager = create(tenant, null);
    final PersonId gone1 = create(tenant, null);
    final PersonId gone2 = create(tenant, null);
    final PersonId staying = create(tenant, null);
    final PersonId elsewhere = create(TenantId.random(), null);
    // Three persons are deactivated, one of them in another tenant, so the manager's count and
    // deletion cover only gone1 and gone2.
    for (final PersonId id : Set.of(gone1, gone2, elsewhere)) {
      personService.setAccountActivated(id, false, EverythingAllowedAuthorizationCheckContext.INSTANCE);
    }
    // the admin service makes the manager a manager of the tenant
    final Role manage = Role.manage(tenant.asString());
    // waitForOffsets returns once the role message has been written; the permission service then
    // applies it asynchronously, which the following poll waits for.
    roleProducer.addRoleReplacement(manage, Role.profileRole(manager.getId())).waitForOffsets();
    await().atMost(Duration.ofSeconds(10)).until(() -> permission.hasRoles(Set.of(manage),
      Set.of(Role.profileRole(manager.getId()))).get(manage) == AuthorizationResult.OK);

    // A same-tenant person without the manage role may not delete deactivated persons.
    assertThatThrownBy(() -> personService.deleteAllDeactivatedPerson(ctx(staying)))
      .isInstanceOf(PermissionDeniedException.class);
    // Two deactivated persons in the manager's tenant: gone1 and gone2. The active manager and
    // staying, and the deactivated person in the other tenant, are not counted, and deleting
    // returns the same count.
    assertThat(personService.getAllDeactivatedPersonCount(ctx(manager))).isEqualTo(2);
    assertThat(personService.deleteAllDeactivatedPerson(ctx(manager))).isEqualTo(2);
    assertThat(personService.getPersonById(gone1).isDeleted()).isTrue();
    assertThat(personService.getPersonById(gone2).isDeleted()).isTrue();
    assertThat(personService.getPersonById(staying).isDeleted()).isFalse();
    assertThat(personService.getPersonById(elsewhere).isDeleted()).isFalse();
  }

  @Test
  void imageCleanupRemovesImagesOfDeletedUsersFromTheStorage() throws Exception {
    // The model is kept because deleting one's own person needs its password.
    final var model = PersonJobsTest.model(TenantId.random());
    final PersonId owner = registrationService.createProfileWithoutAuthCheck(model).asPersonId();
    final ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
    profileService.saveProfileImage(owner.asProfileId(), new MockMultipartFile("image", "me.png", "image/png",
      png.toByteArray()), ctx(owner));
    final String image = personService.getPersonById(owner).getImage();
    // The owner deletes their own account, which needs their context and password.
    personService.deleteOwnPerson(ctx(owner), model.getPassword());
    // a copy still on the storage (as of users deleted before deletion removed their images)
    final String path = "just-storage" + ImageUrlUtil.getImagePath(ImageSize.ORIGINAL, ImageType.USER_IMAGE) + image;
    // Puts content at that path so the cleanup has a leftover file of a deleted user to remove.
    STAND_IN.keep(path, "left over");
    imageCleanup.process();
    // After process() the path must answer 404, meaning the cleanup removed the file.
    assertThat(http(HttpRequest.newBuilder(URI.create(STAND_IN.getBaseUrl(path)))).statusCode()).isEqualTo(404);
  }
}
