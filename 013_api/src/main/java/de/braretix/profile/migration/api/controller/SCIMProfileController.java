/*
 * Serves internal REST endpoints that read, create-or-update, replace and delete person records
 * for SCIM clients. Each endpoint maps between the SCIM payload types and DBPerson through
 * PersonService. Id-based endpoints load the stored person first and compare its tenant with the
 * tenantId query parameter before answering or changing anything. Writes go through savePerson
 * with a command object that builds or mutates the DBPerson. Both write paths then re-read the
 * record through getById, so responses show stored state. POST matches people by email and hands
 * off to createUser or replaceUser, while deletion is delegated to ScimPersonService.
 */
package de.braretix.profile.migration.api.controller;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonInsertCommand;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonUpdateCommand;
import de.braretix.onx.person.business.ScimPersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.profile.migration.api.model.ProfileForSCIM;
import de.braretix.profile.migration.api.model.ProfileFromSCIM;

import java.util.Objects;
import java.util.UUID;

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

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/internal/profile/scim/users")
public class SCIMProfileController
{
  private static final Logger LOG = LoggerFactory.getLogger(SCIMProfileController.class);
  private final PersonService _personService;
  /**
   * Used only by deleteUser; every other read and write goes through _personService.
   */
  private final ScimPersonService _scimPersonService;

  @Autowired
  public SCIMProfileController(final PersonService personService, final ScimPersonService scimPersonService)
  {
    _personService = personService;
    _scimPersonService = scimPersonService;
  }

  /**
   * Returns 404 when no person has this id and 500 when tenantId is absent or differs from the
   * stored tenant. Otherwise it copies the person into a ProfileForSCIM. It is also called
   * internally by createUser and replaceUser to build their responses.
   */
  @Nonnull
  @GetMapping(path = "/{id}")
  public ResponseEntity<ProfileForSCIM> getById(@PathVariable("id") final ProfileId id,
                                                @RequestParam("tenantId") @Nullable final TenantId tenantId)
  {
    final PersonId personId = PersonId.valueOf(id);
    final DBPerson person = _personService.getPersonById(personId);
    if (person == null)
    {
      return ResponseEntity.notFound().build();
    }
    final TenantId actualTenantId = person.getTenantId();
    // The null test comes first, so a request without tenantId is rejected here rather than
    // compared.
    if (tenantId == null || !tenantId.equals(actualTenantId))
    {
      LOG.error("Tried to retrieve profile from wrong tenant: ProfileId {} - Supplied TenantId: {}, Actual TenantId: {}",
        id,
        tenantId,
        actualTenantId);
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }

    // Passing the request's tenantId is equivalent to the stored one, since the check above
    // guarantees they are equal. title and additionalTitle travel as the honorific prefix and
    // suffix.
    return ResponseEntity.ok(new ProfileForSCIM(person.getId().asProfileId(),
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
  }

  /**
   * Email is the matching key. An existing person with the same email goes to replaceUser, which
   * still checks that person's tenant. For example, email a@x stored under tenant T2 with
   * tenantId=T1 ends in 400 rather than a new person.
   */
  @Nonnull
  @PostMapping
  public ResponseEntity<ProfileForSCIM> createOrUpdateUser(@RequestBody final ProfileFromSCIM user,
                                                           @RequestParam("tenantId") @Nullable final TenantId tenantId)
  {
    // The email lookup runs before the tenantId check, so it happens even for requests that are
    // then rejected with 500.
    final DBPerson person = _personService.getPersonByEmail(user.getEmail());
    if (tenantId == null)
    {
      LOG.error("Tried to create/update user without supplying a tenantId");
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
    if (person == null)
    {
      return createUser(user, tenantId);
    }
    else
    {
      return replaceUser(person.getId().asProfileId(), tenantId, user);
    }
  }

  /**
   * Saves a new person and publishes their tenant membership. It answers 201 carrying the body
   * that getById reads back. A ValidatableException from either service call becomes a bodiless
   * 400.
   */
  @Nonnull
  private ResponseEntity<ProfileForSCIM> createUser(final ProfileFromSCIM user, final TenantId tenantId)
  {
    try
    {
      final PersonInsertCommand insertCommand = new PersonInsertCommand()
      {
        @Override
        public DBPerson execute(final DBPerson ignored)
        {
          final DBPerson importedPerson = new DBPerson();
          // A new random uid is generated for each creation; the SCIM payload does not supply one.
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

      // A null id is what this path passes for an insert, and no feed message is generated for
      // SCIM-driven changes.
      final PersonId personId = _personService.savePerson(null, insertCommand, PersonService.FeedMessageControl.DONT_GENERATE_FEED_MESSAGE);
      // Membership can only be published after savePerson, because it needs the newly assigned id.
      _personService.publishTenantMembership(personId, tenantId);

      // Only the body of getById is reused; its status is replaced by 201.
      return ResponseEntity.status(HttpStatus.CREATED).body(getById(personId.asProfileId(), tenantId).getBody());
    }
    catch (final ValidatableException e)
    {
      return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
    }
  }

  /**
   * Deleting a person that does not exist is answered with 200 and a warning, so repeated deletes
   * succeed. A tenant mismatch or missing tenantId yields 500.
   */
  @Nonnull
  @DeleteMapping(path = "/{id}")
  public ResponseEntity<Void> deleteUser(@PathVariable("id") final ProfileId id,
                                         @RequestParam("tenantId") @Nullable final TenantId tenantId)
  {
    final PersonId personId = PersonId.valueOf(id);
    final DBPerson person = _personService.getPersonById(personId);
    if (person == null)
    {
      LOG.warn("Tried to delete profile {}, but was not found in database", id);
      return new ResponseEntity<>(HttpStatus.OK);
    }

    final TenantId actualTenantId = person.getTenantId();
    if (tenantId == null || !tenantId.equals(actualTenantId))
    {
      LOG.error("Tried to delete profile from wrong tenant: ProfileId {} - Supplied TenantId: {}, Actual TenantId: {}",
        id,
        tenantId,
        actualTenantId);
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }

    _scimPersonService.deleteFromScim(personId);
    return ResponseEntity.ok().build();
  }

  /**
   * Answers 404 for an unknown id and 400 when the tenant differs. Otherwise it overwrites the
   * profile fields and returns the re-read profile. A ValidatableException from savePerson is
   * logged and answered with 400.
   */
  @Nonnull
  @PutMapping(path = "/{id}")
  public ResponseEntity<ProfileForSCIM> replaceUser(@PathVariable("id") final ProfileId id,
                                                    @RequestParam("tenantId") @Nullable final TenantId tenantId,
                                                    @RequestBody final ProfileFromSCIM replacement)
  {
    try
    {
      final PersonId personId = PersonId.valueOf(id);
      final DBPerson person = _personService.getPersonById(personId);
      if (person == null)
      {
        LOG.error("Tried to replace profile {}, but was not found in database", id);
        return new ResponseEntity<>(HttpStatus.NOT_FOUND);
      }
      // Objects.equals counts two nulls as equal, so a missing tenantId passes here only if the
      // stored tenant is also null.
      if (!Objects.equals(tenantId, person.getTenantId()))
      {
        LOG.error("Person {} is not a member in tenant {}", id, tenantId);
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
      }
      final PersonUpdateCommand updateCommand = new PersonUpdateCommand()
      {
        @Override
        public DBPerson execute(final DBPerson existing)
        {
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
    }
    catch (final ValidatableException e)
    {
      LOG.error(e.getMessage());
      return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
    }
    // The response is re-read through getById, so it carries that method's status and the values
    // as persisted.
    return getById(id, tenantId);
  }
}
