/*
 * Reads, creates or updates, replaces and deletes persons through the person service. Each request
 * is guarded against a missing tenantId or one that differs from the person's stored tenant.
 * Create-or-update first resolves an existing person by external-ID mapping or by email. It then
 * creates a new person, recreates one when the match is marked deleted, or delegates to the
 * replace endpoint. Creating and replacing both write the external-ID mapping stamped with the
 * injected clock and publish it; creating also publishes tenant membership. Both finish by calling
 * getById, so the response body is the profile as it was stored.
 */
package de.braretix.profile.migration.api.controller;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonInsertCommand;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonUpdateCommand;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.scim.business.ScimPersonService;
import de.braretix.profile.migration.api.model.ProfileForSCIM;
import de.braretix.profile.migration.api.model.ProfileFromSCIM;

import java.time.Clock;
import java.time.Instant;
import java.util.Date;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for standard SCIM routes. It returns profiles in a SCIM data format, while
 * using internal IDs for referencing profiles.
 */
@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/internal/profile/scim/users")
public class SCIMProfileController {
  private static final Logger LOG = LoggerFactory.getLogger(SCIMProfileController.class);

  private final PersonService _personService;
  private final ScimPersonService _scimPersonService;
  private final PersonImportMappingDAO _externalIdDAO;
  private final PersonExternalIdPublisher _personExternalIdPublisher;
  /**
   * Supplies the timestamp written with each external-ID mapping.
   */
  private final Clock _clock;

  @Autowired
  public SCIMProfileController(
    final PersonService personService,
    final ScimPersonService scimPersonService,
    final PersonImportMappingDAO externalIdDAO,
    final PersonExternalIdPublisher personExternalIdPublisher,
    final Clock clock
  ) {
    _personService = personService;
    _scimPersonService = scimPersonService;
    _externalIdDAO = externalIdDAO;
    _personExternalIdPublisher = personExternalIdPublisher;
    _clock = clock;
  }

  /**
   * Returns 404 when no person has this ID. The tenantId must be present and equal to the stored
   * tenant; otherwise the mismatch is logged and 500 is returned. The body's external ID comes
   * from the mapping DAO.
   */
  @Nonnull
  @GetMapping(value = "/{id}")
  public ResponseEntity<ProfileForSCIM> getById(@PathVariable(value = "id") final ProfileId id,
                                                @Nullable @RequestParam(value = "tenantId") final TenantId tenantId) {
    PersonId personId = PersonId.valueOf(id);
    DBPerson person = _personService.getPersonById(personId);
    if (person == null) {
      return ResponseEntity.notFound().build();
    }

    final TenantId actualTenantId = person.getTenantId();
    // A null tenantId also lands in the else branch, so omitting the parameter yields 500 rather
    // than the profile.
    if (tenantId != null && tenantId.equals(actualTenantId)) {
      final String externalId = _externalIdDAO.getExternalId(personId);
      return ResponseEntity.ok(new ProfileForSCIM(
              externalId,
              person.getId().asProfileId(),
              person.getUid(),
              tenantId,
              person.getFirstName(),
              person.getLastName(),
              person.getFullName(),
              person.getTitle(),
              person.getAdditionalTitle(),
              person.getEmail(),
              person.isActive(),
              person.isBlocked(),
              person.isDeleted(),
              person.getImage()));
    } else {
      LOG.error(
        "Tried to retrieve profile from wrong tenant: "
          + "ProfileId {} - Supplied TenantId: {}, Actual TenantId: {}",
        id,
        tenantId,
        actualTenantId
      );
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * A non-deleted person found in a different tenant is not overwritten; instead an
   * IllegalStateException naming both tenants is thrown.
   */
  @Nonnull
  @PostMapping
  public ResponseEntity<ProfileForSCIM> createOrUpdateUser(@RequestBody final ProfileFromSCIM user,
                                                           @Nullable @RequestParam(value = "tenantId") final TenantId tenantId){
    if (tenantId == null) {
      LOG.error("Tried to create/update user without supplying a tenantId");
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }

    DBPerson person = getExistingProfile(user);

    if (person == null) {
      return createUser(user, tenantId);
    } else if (person.isDeleted()) {
      // The deleted person's mapping is removed and a brand-new person is created, rather than the
      // deleted one being revived.
      LOG.info("Profile marked as 'deleted' found for user with id {}. Removing importedperson mapping.", person.getId());
      _externalIdDAO.removeIdMapping(person.getId());
      return createUser(user, tenantId);
    } else if (tenantId.equals(person.getTenantId())) {
      return replaceUser(person.getId().asProfileId(), tenantId, user);
    }

    throw new IllegalStateException(
      String.format(
        "Account with id %s is already present in tenant %s, but tried to add it in tenant %s",
        person.getId(),
        person.getTenantId(),
        tenantId
      )
    );
  }

  /**
   * The external-ID mapping takes precedence over email. Email is used only when the external ID
   * is null or has no mapping. If a mapping exists but points to no person, the result is null
   * without an email lookup.
   */
  @CheckForNull
  private DBPerson getExistingProfile(final ProfileFromSCIM user) {
    final DBPerson existingProfile;
    final String externalId = user.getExternalId();

    final PersonId internalId = externalId == null ? null : _externalIdDAO.getInternalId(externalId);
    if (internalId != null) {
      existingProfile = _personService.getPersonById(internalId);
    } else {
      existingProfile = _personService.getPersonByEmail(user.getEmail());
    }

    return existingProfile;
  }

  /**
   * Creating requires an external ID; without one, IllegalArgumentException is thrown before
   * anything is saved.
   */
  @Nonnull
  private ResponseEntity<ProfileForSCIM> createUser(final ProfileFromSCIM user, final TenantId tenantId) {
    final String externalId = user.getExternalId();
    if (externalId == null) {
      throw new IllegalArgumentException(String.format("ExternalId is mandatory for creating a new user, was missing for user %s", user.getEmail()));
    }

    try {
      // The insert command builds a fresh DBPerson and ignores the argument it receives; fields
      // not set here keep DBPerson's defaults.
      final var insertCommand = new PersonInsertCommand() {
        @Override
        public DBPerson execute(final DBPerson ignored) {
          final DBPerson importedPerson = new DBPerson();
          // Every creation gets a new random UID, independent of the external ID.
          importedPerson.setUid(UUID.randomUUID());
          importedPerson.setTenantId(tenantId);
          importedPerson.setFirstName(user.getFirstName());
          importedPerson.setLastName(user.getLastName());
          importedPerson.setTitle(user.getHonorificPrefix());
          importedPerson.setAdditionalTitle(user.getHonorificSuffix());
          importedPerson.setEmail(user.getEmail());
          importedPerson.setActive(user.isActive());
          return importedPerson;
        }
      };

      // A null ID tells savePerson to insert, and no feed message is generated.
      final PersonId personId = _personService.savePerson(
              null,
              insertCommand,
              PersonService.FeedMessageControl.DONT_GENERATE_FEED_MESSAGE
      );
      // The mapping, its publication and the tenant membership all use the ID returned by
      // savePerson, so they must run after the save.
      _externalIdDAO.insertIdMapping(personId, externalId, Date.from(Instant.now(_clock)), ImportMethod.SCIM);
      _personExternalIdPublisher.publishMapping(personId, externalId, tenantId);

      _personService.publishTenantMembership(personId, tenantId);

      // Reloading through getById with the same tenant returns the stored profile, including the
      // newly mapped external ID, with status 201.
      return ResponseEntity.status(HttpStatus.CREATED).body(getById(personId.asProfileId(), tenantId).getBody());

    } catch (final ValidatableException e) {
      // A ValidatableException from any of the steps above yields 400 with no body.
      return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
    }
  }

  /**
   * Deleting an unknown ID still returns 200, so repeated deletes succeed. A missing or
   * mismatching tenantId is logged and returns 500.
   */
  @Nonnull
  @DeleteMapping(value = "/{id}")
  public ResponseEntity<Void> deleteUser(@PathVariable(value = "id") final ProfileId id,
                                         @Nullable @RequestParam(value = "tenantId") final TenantId tenantId){
    PersonId personId = PersonId.valueOf(id);
    DBPerson person = _personService.getPersonById(personId);
    if (person == null) {
      LOG.warn("Tried to delete profile {}, but was not found in database", id);
      return new ResponseEntity<>(HttpStatus.OK);
    }

    final TenantId actualTenantId = person.getTenantId();
    if (tenantId != null && tenantId.equals(actualTenantId)) {
      _scimPersonService.deleteFromScim(personId);
      return ResponseEntity.ok().build();
    } else {
      LOG.error(
        "Tried to delete profile from wrong tenant: "
          + "ProfileId {} - Supplied TenantId: {}, Actual TenantId: {}",
        id,
        tenantId,
        actualTenantId
      );
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Checks run in order: missing person gives 404, then a missing tenantId, a tenant mismatch or a
   * missing external ID each give 400. When called from createOrUpdateUser, these responses are
   * returned unchanged to that caller.
   */
  @Nonnull
  @PutMapping(value = "/{id}")
  public ResponseEntity<ProfileForSCIM> replaceUser(@PathVariable(value = "id") final ProfileId id,
                                                    @Nullable @RequestParam(value = "tenantId") final TenantId tenantId,
                                                    @RequestBody final ProfileFromSCIM replacement){
    try {
      PersonId personId = PersonId.valueOf(id);
      DBPerson person = _personService.getPersonById(personId);
      String externalId = replacement.getExternalId();
      if (person == null) {
        LOG.error("Tried to replace profile {}, but was not found in database", id);
        return new ResponseEntity<>(HttpStatus.NOT_FOUND);
      } else if (tenantId == null) {
        LOG.error("Tried to replace profile {} without supplying a tenant", id);
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
      } else if (!tenantId.equals(person.getTenantId())) {
        LOG.error("Person {} is not a member in tenant {}", id, tenantId);
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
      } else if(externalId == null) {
        LOG.error("Tried to replace existing profile {} without providing an external id.", id);
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
      }

      // Overwrites only names, titles, email and active flag on the loaded person; every other
      // stored field is left as it was.
      final PersonUpdateCommand updateCommand = new PersonUpdateCommand() {
        @Override
        public DBPerson execute(final DBPerson existing) {
          existing.setFirstName(replacement.getFirstName());
          existing.setLastName(replacement.getLastName());
          existing.setTitle(replacement.getHonorificPrefix());
          existing.setAdditionalTitle(replacement.getHonorificSuffix());
          existing.setEmail(replacement.getEmail());
          existing.setActive(replacement.isActive());
          return existing;
        }
      };

      _personService.savePerson(personId, updateCommand, PersonService.FeedMessageControl.DONT_GENERATE_FEED_MESSAGE);
      // Dropping the person's mapping before inserting the replacement's external ID lets a
      // replace change which external ID points to this person, e.g. from "old" to "new".
      _externalIdDAO.removeIdMapping(personId);
      _externalIdDAO.insertIdMapping(personId, externalId, Date.from(Instant.now(_clock)), ImportMethod.SCIM);
      _personExternalIdPublisher.publishMapping(personId, externalId, tenantId);
    } catch (final ValidatableException e) {
      LOG.error(e.getMessage());
      return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
    }

    // The body is re-read through getById, which checks the tenant again against the saved person.
    return getById(id, tenantId);
  }
}
