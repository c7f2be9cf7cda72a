package de.braretix.onx.tenant.business;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.List;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface TenantService {
	@Nonnull
	Optional<TenantId> getOnlyTenant();
	
	@Nonnull
	List<TenantId> getAllTenants();
	
	Optional<Tenant> getTenantById(final TenantId tenantId);
	
	@CheckReturnValue
	AfterCommitCallback<Object> deleteTenant(final TenantId tenantId);
	
	/**
	 * Description and note may be null; tenantId and name must not be, per the package-wide
	 * non-null default.
	 */
	void createOrUpdateTenant(final TenantId tenantId, final String name, @Nullable final String description,
			@Nullable final String note);
	
	boolean switchToTenant(final AuthorizationContext authorizationContext, final TenantId tenantId);
}
