package de.braretix.onx.tenant.integration.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface TenantDAO {

	/**
	 * Inserts or updates a tenant.
	 * 
	 * @param tenantId
	 *            the tenant id
	 * @param tenantName
	 *            the tenant name
	 * @return the upserted tenant, never null
	 */
	@Nonnull
	Tenant upsert(TenantId tenantId, String tenantName, @Nullable String logoId, @Nullable String deeplKey);

	/**
	 * Empty when no tenant with this id is stored.
	 */
	@Nonnull
	Optional<Tenant> get(TenantId tenantId);

	/**
	 * Empty when no tenant has this name.
	 */
	@Nonnull
	Optional<Tenant> getByName(String name);

	void delete(TenantId tenantId);

	/**
	 * Call {@code consumer} for every tenant in the database.
	 * 
	 * @param consumer
	 *            the consumer
	 * @return the number of tenants found
	 */
	int forAllTenants(Consumer<TenantId> consumer);

	/**
	 * Returns every tenant id in one list, while forAllTenants hands ids to a consumer and returns
	 * only the count.
	 */
	List<TenantId> getAllTenants();

}
