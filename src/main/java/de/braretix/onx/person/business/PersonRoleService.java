/*
 * Contract for reading and changing the roles assigned to persons, including which roles a given
 * authorization context may see. Visibility queries take an AuthorizationCheckContext, while one
 * savePersonRoles overload takes a notify flag and an event collector instead.
 */
package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonRoleService {

  @Nonnull
  ImmutableMap<String, ? extends Role> getAllPersonAndStaticRoles();

  ImmutableList<String> getVisibleRoleNames();

  @Nonnull
  Set<PersonRole> getAllNonHiddenPersonRoles();

  @Nonnull
  ImmutableSetMultimap<PersonId, PersonRole> getVisibleRolesFor(Set<PersonId> personIds, AuthorizationCheckContext authorizationContext);

  /**
   * Partitions the given roles under Boolean keys, one group for each visibility outcome in the
   * given context.
   */
  @Nonnull
  ImmutableSetMultimap<Boolean, PersonRole> filterVisibleRoles(Iterable<PersonRole> personRoles, AuthorizationCheckContext authorizationContext);

  @Nonnull
  ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(Set<PersonId> personids);

  @Nonnull
  default ImmutableSet<PersonRole> getPersonRoles(final PersonId personId) {
    // Single-person form of the batch lookup; Guava's ImmutableSetMultimap.get yields an empty
    // set, never null, for a person without roles.
    return getPersonRoles(ImmutableSet.of(personId)).get(personId);
  }

  void addPersonRoles(PersonId personId, Set<PersonRole> personRoles, AuthorizationCheckContext authorizationContext);

  void savePersonRoles(PersonId personId, Set<PersonRole> personRoles, AuthorizationCheckContext authorizationContext);

  /**
   * This overload takes no authorization context, only a notify flag and the collector that
   * receives emitted events.
   */
  void savePersonRoles(PersonId personId, Set<PersonRole> personRoles, boolean notify, ServerEventCollector eventCollector);

}
