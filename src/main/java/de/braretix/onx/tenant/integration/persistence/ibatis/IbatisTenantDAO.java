/*
 * Implements the tenant DAO over an iBatis statement builder obtained once in the constructor for
 * "Tenant"; each method names a mapped statement and binds its parameters. Single-tenant reads
 * turn a DBTenantModel row into a Tenant through Tenant.fromDBModel. upsert writes and then reads
 * back through get, so callers receive the state as stored.
 */
package de.braretix.onx.tenant.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.DBTenantModel;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisTenantDAO implements TenantDAO {

	private final IbatisStatementBuilder _statementBuilder;

	@Autowired
	public IbatisTenantDAO(StatementBuilderFactory statementBuilderFactory) {
		_statementBuilder = statementBuilderFactory.ibatistStatementBuilder("Tenant");
	}

	@Override
	public Tenant upsert(TenantId tenantId, String name, @Nullable String logoId, @Nullable String deeplKey) {
		// The map keys must match the parameter names the "upsertTenant" statement uses; a null
		// logoId or deeplKey is still put into the map, as null.
		Map<String, Object> params = new HashMap<>();
		params.put("tenantId", tenantId);
		params.put("name", name);
		params.put("logoId", logoId);
		params.put("deeplKey", deeplKey);
		_statementBuilder.insertDbSpecific("upsertTenant").param(params);

		// Reading back through get returns the row as stored; if it cannot be found after the
		// write, orElseThrow raises NoSuchElementException instead of returning null.
		return get(tenantId).orElseThrow();
	}

	@Override
	public Optional<Tenant> get(TenantId tenantId) {
		Optional<DBTenantModel> dbModel = _statementBuilder.select("getTenant").param("tenantId", tenantId) //
				.<DBTenantModel>asOptional();

		return dbModel.map(Tenant::fromDBModel);

	}

	@Override
	public Optional<Tenant> getByName(String name) {
		return _statementBuilder.select("getTenantByName").param("name", name) //
				.<DBTenantModel>asOptional().map(Tenant::fromDBModel);
	}

	@Override
	public void delete(TenantId tenantId) {
		_statementBuilder.delete("deleteTenant").param(tenantId);
	}

	@Override
	public int forAllTenants(Consumer<TenantId> consumer) {
		// The returned int is the tenant count the interface promises, and the consumer receives
		// only ids, not full tenants.
		return _statementBuilder.select("forAllTenants").noParam()
				.executeWithConsumer(consumer);
	}

	@Override
	public List<TenantId> getAllTenants() {
		return _statementBuilder.select("getAllTenants").noParam().asList();
	}

}
