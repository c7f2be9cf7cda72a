/*
 * Supplies authorization contexts for a given person, for an anonymous user, for a
 * person-independent check, or for an explicit set of roles. The person-based variants return a
 * full `AuthorizationContext`. The anonymous variant returns only the check interface.
 */
package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.impl.AuthorizationCheckContextWithRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AuthorizationContextProvider {

  @Nonnull
  @CheckReturnValue
  AuthorizationContext getAuthorizationContextForUser(PersonId person);

  /**
   * Tenant and locale may be null. How a null value is resolved is left to the implementation.
   */
  @Nonnull
  @CheckReturnValue
  AuthorizationContext getAuthorizationContext(PersonId person,
                                               @Nullable TenantId tenantId,
                                               @Nullable String locale);

  @Nonnull
  @CheckReturnValue
  AuthorizationCheckContext getAuthorizationContextForNotLoggedInUser();

  @Nonnull
  @CheckReturnValue
  PersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext();

  /**
   * Builds a check context from the given roles instead of from a person. The tenant may be null.
   */
  @CheckReturnValue
  @Nonnull
  AuthorizationCheckContextWithRole getAuthorizationCheckContextForRoles(@Nullable final TenantId tenantId,
                                                                         final ImmutableSet<? extends Role> roles);
}
