/*
 * Reads person import data through an IbatisStatementBuilder bound to the PersonImport namespace,
 * the sqlMapClientImport client and the configured database type. Each method names one select
 * statement, supplies no parameter, one named parameter or a set of external ids, and returns the
 * rows as a list. The mail lookup narrows its list to a single map. The set-based lookups return
 * an empty list without querying when the set is empty.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

/**
 * Zugriff auf die Importtabellen via ibatis
 */
public class IbatisPersonImportDAO implements PersonImportDAO {

  /**
   * Name des ibatis-Namespace.
   */
  private static final String NAMESPACE = "PersonImport";

  private final IbatisStatementBuilder _statementBuilder;

  /**
   * The import client and the database type are fixed at construction; every query goes through
   * this one builder.
   */
  @Autowired
  public IbatisPersonImportDAO(@Qualifier("sqlMapClientImport") final SqlMapClient sqlMapClient,
      @Value("${JDBC.DBType}") final String jdbcDBType) {
    _statementBuilder = new IbatisStatementBuilder(sqlMapClient, NAMESPACE, jdbcDBType);
  }

  @Override
  public List<Map<String, Object>> getImportModels() {
    return _statementBuilder.select("getImportModels").noParam().asList();
  }

  @Override
  public Map<String, Object> getImportModelByMail(final String email) {
    // Zero hits return null; several hits log a warning and yield the last row, so with three rows
    // for one address the third is returned; exactly one hit is returned as is.
    final List<Map<String, Object>> results = _statementBuilder.select("getImportModelByMail").param("email", email).asList();

    if (results.isEmpty()) {
      return null;
    }

    if (results.size() > 1) {
      PersonImportService.IMPORT_LOG.warn("Retrieved multiple import results with the same email address, retrieving last hit: " + email);

      return Iterables.getLast(results);
    }

    return Iterables.getOnlyElement(results);
  }

  @Override
  public List<EntityId> getMembershipsByExternalId(final String externalId) {
    return _statementBuilder.select("getMembershipsByExternalId").param("externalId", externalId).asList();
  }

  @Override
  public List<EntityId> getSubscriptionsByExternalId(final String externalId) {
    return _statementBuilder.select("getSubscriptionsByExternalId").param("externalId", externalId).asList();
  }

  @Override
  public List<PersonEntityMappingIbatisModel> getMembershipsByExternalIds(final Set<String> externalIds) {
    // The set is handed to the builder's partition step; an empty set instead returns an immutable
    // empty list and runs no select.
    return externalIds.isEmpty() ? ImmutableList.<PersonEntityMappingIbatisModel>of()
        : _statementBuilder.select("getMembershipsByExternalIds").partition(externalIds).asList();
  }

  @Override
  public List<PersonEntityMappingIbatisModel> getSubscriptionsByExternalIds(final Set<String> externalIds) {
    return externalIds.isEmpty() ? ImmutableList.<PersonEntityMappingIbatisModel>of() // NOSONAR
        : _statementBuilder.select("getSubscriptionsByExternalIds").partition(externalIds).asList();
  }
}
