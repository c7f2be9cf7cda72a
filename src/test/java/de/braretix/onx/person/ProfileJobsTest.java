package de.braretix.onx.person;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Set;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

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
import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Profiles: view and visibility through the permission service, roles, blocking, names and personal data. */
class ProfileJobsTest extends ServerTestBase {
  @Autowired
  RegistrationService registrationService;
  @Autowired
  PersonService personService;
  @Autowired
  ProfileService profileService;
  @Autowired
  PermissionRequestConnector permission;
  @Autowired
  AuthorizationContextProvider contexts;

  PersonId create(final TenantId tenantId, final String title) throws Exception {
    final var model = PersonJobsTest.model(tenantId);
    model.setTitle(title);
    final PersonId id = registrationService.createProfileWithoutAuthCheck(model).asPersonId();
    return id;
  }

  AuthorizationContext ctx(final PersonId id) {
    return contexts.getAuthorizationContextForUser(id);
  }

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
    PersonJobsTest.await(() -> permission.hasRoles(Set.of(read), Set.of(Role.profileRole(reader.getId())))
      .get(read) == AuthorizationResult.OK);

    final Profile seen = profileService.getProfileById(owner.asProfileId(), ctx(reader));
    assertThat(seen.isVisible()).isTrue();
    assertThat(seen.getTitle()).isEqualTo("Dr.");
    assertThat(profileService.getVisibleAttributesById(owner.asProfileId(), ctx(reader))).isNotNull();
    final Profile hidden = profileService.getProfileById(owner.asProfileId(), ctx(stranger));
    assertThat(hidden.isVisible()).isFalse();
    assertThat(hidden.getTitle()).isNull();

    personService.setAccountActivated(owner, false, EverythingAllowedAuthorizationCheckContext.INSTANCE);
    PersonJobsTest.await(() -> permission.hasRoles(Set.of(read), Set.of(Role.profileRole(reader.getId())))
      .get(read) == AuthorizationResult.NOT_ALLOWED);
    assertThat(profileService.getProfileById(owner.asProfileId(), ctx(reader)).isVisible()).isFalse();
    assertThat(profileService.getProfileById(owner.asProfileId(), ctx(owner)).isVisible()).isTrue();
  }

  @Test
  void onlyAdministratorsEditRolesAndBlock() throws Exception {
    final TenantId tenant = TenantId.random();
    final PersonId admin = create(tenant, null);
    final PersonId user = create(tenant, null);
    profileService.savePersonRoles(admin.asProfileId(), Set.of(PersonRole.valueOf("ADMINISTRATOR")),
      EverythingAllowedAuthorizationCheckContext.INSTANCE);

    assertThat(profileService.getEditableRolesForProfile(user.asProfileId(), ctx(user))).isEmpty();
    assertThat(profileService.getEditableRolesForProfile(user.asProfileId(), ctx(admin)))
      .extracting(PersonRole::getName).contains("USER", "ADMINISTRATOR", "TECHNICAL");
    assertThat(profileService.getProfileById(user.asProfileId(), ctx(admin)).getRoles())
      .extracting(PersonRole::getName).containsExactly("USER");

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

    final Profile renamed = profileService.updateProfileNameSettings(profile, names("Grace", "Hopper"), ctx(owner));
    assertThat(renamed.getFullName()).contains("Grace").contains("Hopper");
    assertThat(personService.getPersonById(owner).getTitle()).isEqualTo("Prof.");
    assertThatThrownBy(() -> profileService.updateProfileNameSettings(profile, names("X", "Y"), ctx(other)))
      .isInstanceOf(PermissionDeniedException.class);
    assertThatThrownBy(() -> profileService.updateProfileNameSettings(profile, names("", "Y"), ctx(owner)))
      .isNotInstanceOf(PermissionDeniedException.class);
    assertThat(personService.getPersonById(owner).getLastName()).isEqualTo("Hopper");

    profileService.saveProfilePersonalData(profile, new ProfilePersonalData(new java.util.Date(0),
      BirthdayVisibility.DAY_AND_MONTH, TimeZone.GABON), ctx(owner));
    final ProfilePersonalData data = profileService.getProfilePersonalData(profile, ctx(owner));
    assertThat(data.getBirthdayVisibility()).isEqualTo(BirthdayVisibility.DAY_AND_MONTH);
    assertThat(data.getTimezone()).isEqualTo(TimeZone.GABON);

    personService.changeLanguageForUser(owner, "de");
    assertThat(personService.getPersonById(owner).getLanguageId()).isEqualTo("de");
    personService.changeLanguageForUser(owner, "no-such-language");
    assertThat(personService.getPersonById(owner).getLanguageId()).isNotEqualTo("no-such-language");
  }
}
