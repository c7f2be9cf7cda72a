/*
 * Role that stands for one tenant and is named by the tenant id's string form. The private
 * constructor makes the factory method the only way to build one. The tenant id is passed to the
 * superclass as well as stored.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class TenantRole extends AbstractImmutableEqualsObject implements Role {
  private final TenantId _tenantId;

  private TenantRole(final TenantId tenantId) {
    super(tenantId);
    this._tenantId = tenantId;
  }

  public static TenantRole of(final TenantId tenantId) {
    return new TenantRole(tenantId);
  }

  @Override
  public NameAndParam getNameAndParam() {
    return new NameAndParam(this, null);
  }

  @Override
  public String getName() {
    // The name is exactly the tenant id's string form, with no prefix of its own.
    return this._tenantId.asString();
  }

  @Override
  public Authority create(final @Nullable String param) {
    // Returns itself for any parameter, including null, so the role never varies with its
    // parameter.
    return this;
  }
}
