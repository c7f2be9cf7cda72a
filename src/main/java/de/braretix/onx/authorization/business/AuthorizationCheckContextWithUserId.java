package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Optional;

import javax.annotation.Nonnull;

/**
 * A check context for a known person, who may or may not be logged in to a tenant.
 */
public interface AuthorizationCheckContextWithUserId extends AuthorizationCheckContextWithLocale {

  @Nonnull
  PersonId getUserId();

  /**
   * Unlike getTenantId, this does not throw when the person is not logged in to a tenant.
   */
  @Nonnull
  Optional<TenantId> getOptionalTenantId();
}
