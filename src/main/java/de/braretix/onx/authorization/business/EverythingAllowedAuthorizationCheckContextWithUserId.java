/*
 * Carries a fixed user, tenant and locale into authorization checks, adding the two ids to the
 * locale-only context it extends. The constructor passes the locale to the superclass and keeps
 * the ids, and the getters return them unchanged.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EverythingAllowedAuthorizationCheckContextWithUserId extends EverythingAllowedAuthorizationCheckContextWithLocale
    implements AuthorizationCheckContextWithUserId {

  private final PersonId _userId;

  private final TenantId _tenantId;

  public EverythingAllowedAuthorizationCheckContextWithUserId(final PersonId userId, final TenantId tenantId,
      final String locale) {
    super(locale);
    this._userId = userId;
    this._tenantId = tenantId;
  }


  @Override
  public PersonId getUserId() {
    return this._userId;
  }

  @Override
  public TenantId getTenantId() {
    return this._tenantId;
  }

  @Override
  public Optional<TenantId> getOptionalTenantId() {
    // Optional.of throws NullPointerException on null, so this only works if a tenant was passed
    // in, and the result is then always present.
    return Optional.of(this._tenantId);
  }

}
