/*
 * Stores links between internal person ids and external usernames using the
 * "sqlMapClientMigration" client and the "PersonImportMapping" namespace. Most methods call
 * IbatisDAOUtil with the raw client and a "PersonImportMapping."-prefixed statement id.
 * getAllMappingsOlderThan instead goes through the statement builder bound to the same namespace.
 * Usernames are lower-cased on insert, and the single lookups read the result map under the
 * lower-cased username. Map-returning queries take their entries from the "key" and "value" result
 * columns.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class IbatisPersonImportMappingDAO implements PersonImportMappingDAO {

    private static final String NAMESPACE = "PersonImportMapping";
    private final IbatisStatementBuilder _ibatisBuilder;
    private final SqlMapClient _sqlMapper;

    /**
     * Constructor
     *
     * @param sqlMapper SqlMapClient
     */
    @Autowired
    public IbatisPersonImportMappingDAO(@Qualifier("sqlMapClientMigration") final SqlMapClient sqlMapper) {
        // The builder and the raw client share one connection source; only getAllMappingsOlderThan
        // uses the builder.
        _ibatisBuilder = new IbatisStatementBuilder(sqlMapper, NAMESPACE);
        _sqlMapper = sqlMapper;
    }

    /**
     * @see de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO#insertIdMapping(de.braretix.onx.common.shared.model.PersonId,
     *                                                                                                      java.lang.String,
     *                                                                                                      java.util.Date,
     *                                                                                                      de.braretix.onx.migration.business.model.ImportMethod)
     */
    @Override
    public void insertIdMapping(final PersonId personId, final String username, final Date lastImportedChanges,
                                final ImportMethod importMethod) {

        // toLowerCase uses the JVM default locale and throws on a null username. ImmutableMap.of
        // also rejects null values, so all four arguments must be non-null.
        IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + ".insertUsernameAndPersonId",
                ImmutableMap.of("personId", personId,
                        "username", username.toLowerCase(),
                        "lastImportedChanges", lastImportedChanges,
                        "importMethod", importMethod));
    }

    @Override
    public void insertIdMapping(final PersonId personId, final String username, final Date lastImportedChanges,
                                final ImportMethod importMethod, final TenantId tenantId) {
        // This is the same insert statement as the overload without a tenant, plus a tenantId
        // entry, which must also be non-null because of ImmutableMap.of.
        IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + ".insertUsernameAndPersonId",
                ImmutableMap.of("personId", personId, "username", username.toLowerCase(),
                        "lastImportedChanges", lastImportedChanges, "importMethod", importMethod, "tenantId", tenantId));
    }

    @Override
    public void removeIdMapping(final PersonId personId) {

        IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + ".deleteUsernameByPersonId", personId);
    }

    @Override
    public void removeIdMapping(final String externalId) {

        // The external id is passed as given, not lower-cased as on insert.
        IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + ".deleteMappingByExternalId", externalId);
    }

    @Override
    public String getExternalId(final PersonId personId) {

        return (String) IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + ".getUsernameByPersonId",
                personId);
    }

    @Override
    public PersonId getInternalId(final String username) {

        // The set holds the username as given, but the result is read under its lower-cased form.
        // For example, "Ann" is looked up as key "ann".
        return getInternalIds(ImmutableSet.of(username)).get(username.toLowerCase());
    }

    @Override
    public PersonId getInternalId(final String username, final TenantId tenantId) {
        // The query returns a key/value map, from which only the entry for the lower-cased
        // username is taken; no match yields null.
        return IbatisDAOUtil.<String, PersonId>wrappedQueryForMap(_sqlMapper, NAMESPACE + ".getPersonIdByUsernameAndTenant",
                ImmutableMap.of("username", username.toLowerCase(), "tenantId", tenantId), "key", "value")
                .get(username.toLowerCase());
    }

    @Override
    public Map<String, PersonId> getInternalIds(final Iterable<String> externalPersonIds) {

        // ImmutableSet.copyOf drops duplicate ids and throws on a null element before the
        // partitioned query runs. Each chunk is converted with OBJECTS_TO_IBATIS_LIST.
        return IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapper, NAMESPACE + ".getPersonIdsByUsernames", "key",
                "value", ImmutableSet.copyOf(externalPersonIds), IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
    }

    @Override
    public Date getImportDate(final PersonId personId) {

        return (Date) IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + ".getImportDate", personId);
    }

    @Override
    public ImmutableMap<PersonId, String> getExternalIds(final Set<PersonId> personIds) {
        // This is the reverse of getInternalIds: the person ids become the map keys and the
        // usernames the values.
        return IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapper, NAMESPACE + ".getExternalIdsByPersonIds",
                "key", "value", personIds, IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
    }

    @Override
    public Map<String, PersonId> getAllMappings() {
        // The null parameter runs the statement without arguments.
        return IbatisDAOUtil.wrappedQueryForMap(_sqlMapper, NAMESPACE + ".getAllMappings", null, "key", "value");
    }


    @Override
    public Map<String, PersonId> getAllMappingsOlderThan(final int days) {
        // Map.of never sees a null here because the int days is boxed into a non-null Integer.
        return _ibatisBuilder.selectDbSpecific("getAllMappingsOlderThan")
                .param(Map.of("days", days))
                .asMap("key", "value");
    }

    @Override
    @Nonnull
    public Map<String, PersonId> getAllMappingsForImportMethod(final ImportMethod importMethod) {
        // Map.of rejects a null importMethod with NullPointerException before the query runs.
        return IbatisDAOUtil.wrappedQueryForMap(_sqlMapper, NAMESPACE + ".getAllMappingsForImportMethod", Map.of("importMethod", importMethod),
                "key", "value");
    }
}
