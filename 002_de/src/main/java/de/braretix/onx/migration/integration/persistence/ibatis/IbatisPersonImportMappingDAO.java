/*
 * Keeps the link between an onx PersonId and an external username in the PersonImportMapping
 * namespace of the sqlMapClientMigration client. Most calls go straight to IbatisDAOUtil with the
 * raw SqlMapClient and a namespace-prefixed statement id, while the age-based lookup goes through
 * an IbatisStatementBuilder built on the same client. Usernames are lowercased on insert, and
 * getInternalId reads its result under the lowercased name to match. The batch lookups hand a set
 * of ids to a partitioned map query, with key and value naming the two result columns.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

public class IbatisPersonImportMappingDAO implements PersonImportMappingDAO {

  private static final String NAMESPACE = "PersonImportMapping";

  private final IbatisStatementBuilder _ibatisBuilder;

  private final SqlMapClient _sqlMapper;

  @Autowired
  public IbatisPersonImportMappingDAO(@Value("${JDBC.DBType}") final String jdbcDBType,
      @Qualifier("sqlMapClientMigration") final SqlMapClient sqlMapper) {
    _ibatisBuilder = new IbatisStatementBuilder(sqlMapper, NAMESPACE, jdbcDBType);
    _sqlMapper = sqlMapper;
  }

  @Override
  public void insertIdMapping(final PersonId personId, final String username, final Date lastImportedChanges) {
    // username.toLowerCase uses the default locale and throws on a null name; ImmutableMap.of also
    // rejects a null personId or date.
    IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + ".insertUsernameAndPersonId", ImmutableMap.of("personId", personId, //$NON-NLS-1$
        "username", username.toLowerCase(), "lastImportedChanges", lastImportedChanges)); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Override
  public void removeIdMapping(final PersonId personId) {
    IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + ".deleteUsernameByPersonId", personId);
  }

  @Override
  public void removeIdMapping(final String externalId) {
    IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + ".deleteMappingByExternalId", externalId);
  }

  @Override
  public String getExternalId(final PersonId personId) {
    return (String) IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + ".getUsernameByPersonId", personId); //$NON-NLS-1$
  }

  @Override
  public PersonId getInternalId(final String username) {
    // The query gets the name as passed, but the map is read with the lowercased form: for Max the
    // result is looked up under max, so a hit returned under another spelling gives null.
    return getInternalIds(ImmutableSet.of(username)).get(username.toLowerCase());
  }

  @Override
  public Map<String, PersonId> getInternalIds(final Iterable<String> externalPersonIds) {
    // ImmutableSet.copyOf drops duplicate ids and rejects null ones before the partitioned query
    // runs.
    return IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapper, NAMESPACE + ".getPersonIdsByUsernames", "key", "value", //$NON-NLS-1$ //$NON-NLS-2$
        ImmutableSet.copyOf(externalPersonIds), IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
  }

  @Override
  public Date getImportDate(final PersonId id) {
    return (Date) IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + ".getImportDate", id); //$NON-NLS-1$
  }

  @Override
  public ImmutableMap<PersonId, String> getExternalIds(final Set<PersonId> personIds) {
    return IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapper, NAMESPACE + ".getExternalIdsByPersonIds", "key", "value", //$NON-NLS-1$ //$NON-NLS-2$
        personIds, IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
  }

  @Override
  public Map<String, PersonId> getAllMappings() {
    return IbatisDAOUtil.wrappedQueryForMap(_sqlMapper, NAMESPACE + ".getAllMappings", null, "key", "value"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  @Override
  public Map<String, PersonId> getAllMappingsOlderThan(final int days) {
    // Map.of rejects null, and the int days is boxed into the single days parameter of the
    // database-specific statement.
    return _ibatisBuilder.selectDbSpecific("getAllMappingsOlderThan").param(Map.of("days", days)).asMap("key", "value");
  }
}
