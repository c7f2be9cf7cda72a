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
	 * Logo id and DeepL key may be null; tenantId and name must not be, per the package-wide
	 * non-null default.
	 */
	void createOrUpdateTenant(final TenantId tenantId, final String name, @Nullable final String logoId,
			@Nullable final String deeplKey);

	/**
	 * The subdomain of a tenant is its name; null if the tenant is unknown.
	 */
	@Nullable
	String getSubdomain(final TenantId tenantId);

	/**
	 * The tenant whose name is the subdomain.
	 */
	Optional<Tenant> getTenantBySubdomain(final String subdomain);
	
	boolean switchToTenant(final AuthorizationContext authorizationContext, final TenantId tenantId);
}
