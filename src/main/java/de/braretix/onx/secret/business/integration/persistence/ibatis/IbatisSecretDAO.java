/*
 * Stores and reads secret values per SecretKeyName through iBATIS SQL map statements in the
 * "Secret." namespace. loadAll turns the query result into an immutable name-to-value map, insert
 * adds one row, and a test-only method removes all rows.
 */
package de.braretix.onx.secret.business.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.integration.persistence.SecretDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisSecretDAO implements SecretDAO {
    private static final String NAMESPACE = "Secret.";

    private final SqlMapClient _sqlMapClient;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisSecretDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapClient) {
        _sqlMapClient = sqlMapClient;
    }

    @Override
    public ImmutableMap<SecretKeyName, String> loadAll() {
        // noinspection unchecked
        return ImmutableMap
                .copyOf(IbatisDAOUtil.wrappedQueryForMap(_sqlMapClient, NAMESPACE + "loadAll", null, "key", "value"));
    }

    @Override
    public void insert(final SecretKeyName key, final String value) {
        // Both values go to the statement as a two-entry parameter map named "key" and "value",
        // matching the column names read by loadAll.
        IbatisDAOUtil.wrappedInsert(_sqlMapClient, NAMESPACE + "insert", ImmutableMap.of("key", key, "value", value));
    }

    @VisibleForTesting
    void deleteAllForTest() {
        // Test-only: deletes every stored secret so a test can start from an empty store.
        IbatisDAOUtil.wrappedDelete(_sqlMapClient, NAMESPACE + "deletAllForTest");
    }
}
