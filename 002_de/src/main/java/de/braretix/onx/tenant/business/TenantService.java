package de.braretix.onx.tenant.business;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Business logic service for own/current tenant.
 */
@ParametersAreNonnullByDefault
public interface TenantService {

    /**
     * Returns a single tenantId, or {@link Optional#empty()} if there are none
     * or more than one.
     */
    @Nonnull
    Optional<TenantId> getOnlyTenant();

    /**
     * Returns empty when no tenant is stored under this id.
     */
    Optional<Tenant> getTenantById(TenantId tenantId);

    /**
     * Removes the tenant identified by tenantId.
     */
    void deleteTenant(TenantId tenantId);

    /**
     * Creates or updates a Tenant in the database
     *
     * @param tenantId   the id of the Tenant
     * @param name       name of the Tenant
     * @param logoId     id of the tenant logo (can be null)
     * @param deeplKey the DeepL key (can be null)
     */
    void createOrUpdateTenant(TenantId tenantId, String name, @Nullable String logoId, @Nullable String deeplKey);

    /**
     * Returns true only if, after switching, the security context reports exactly newTenantId as
     * the current tenant.
     */
    boolean switchToTenant(AuthorizationContext authContext, TenantId newTenantId);

}
