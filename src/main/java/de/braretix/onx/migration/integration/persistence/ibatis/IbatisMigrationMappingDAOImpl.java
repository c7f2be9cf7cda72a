/*
 * Keeps a generic name/key/value mapping table through the "MigrationMapping." statements of the
 * injected sqlMapClient. One name and key can hold several values, so reads return set multimaps.
 * Lookups by one key, or by a name with several keys, both run through getByNamesAndKeys, which
 * queries with the list of name/key pairs and rebuilds each row's pair with a shared function. The
 * callers then take out one pair's values or drop the name. Empty key collections return or stop
 * before any statement runs.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.migration.integration.persistence.MigrationMappingDAO;
import de.braretix.onx.migration.shared.server.model.MigrationMappingNameAndKey;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IbatisMigrationMappingDAOImpl implements MigrationMappingDAO {
    /**
     * These column names also serve as parameter and result map keys for the statements.
     */
    private static final String NAME = "migration_name";
    private static final String KEY = "migration_key";
    private static final String VALUE = "migration_value";
    /**
     * The trailing dot lets statement ids be built by plain concatenation, e.g.
     * "MigrationMapping.insert".
     */
    private static final String NAMESPACE = "MigrationMapping.";

    /**
     * Turns one result row into its name/key pair by probing the name and key columns; a row
     * missing either column yields null instead of a pair.
     */
    private static final Function<Object, MigrationMappingNameAndKey> MIGRATION_MAPPING_NAME_AND_KEY_FUNCTION = new Function<Object, MigrationMappingNameAndKey>() {
        @Override
        public MigrationMappingNameAndKey apply(final Object input) {
            final String name = (String) IbatisDAOUtil.probe(input, NAME);
            if (name == null) {
                return null;
            }
            final String key = (String) IbatisDAOUtil.probe(input, KEY);
            if (key == null) {
                return null;
            }
            return new MigrationMappingNameAndKey(name, key);
        }
    };

    @Autowired
    @Qualifier("sqlMapClient")
    private SqlMapClient _sqlMapper;

    /**
     * @see de.braretix.onx.migration.integration.persistence.MigrationMappingDAO#insertMapping(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public void insertMapping(final String name, final String key, final String value) {

        // Guava's ImmutableMap.of rejects null values, so a null name, key or value throws
        // NullPointerException before any insert.
        IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insert",
                ImmutableMap.of(NAME, name, KEY, key, VALUE, value));
    }

    /**
     * @see de.braretix.onx.migration.integration.persistence.MigrationMappingDAO#getByName(java.lang.String)
     */
    @Override
    public ImmutableSetMultimap<String, String> getByName(final String name) {
        // The key column becomes the multimap key and the value column the value, so a key with
        // two rows yields two values.
        return IbatisDAOUtil.wrappedQueryForSetMultiMap(_sqlMapper, NAMESPACE + "getByName",
                KEY, VALUE, name);
    }

    /**
     * @see de.braretix.onx.migration.integration.persistence.MigrationMappingDAO#getByNameAndKeys(java.lang.String,
     *      java.lang.Iterable)
     */
    @Override
    public ImmutableSetMultimap<String, String> getByNameAndKeys(final String name, final Iterable<String> keys) {
        // With no keys, the method returns an empty multimap without querying.
        if (CollectionUtil.isEmpty(keys)) {
            return ImmutableSetMultimap.of();
        }
        // Iterables.transform gives a lazy view, so the null check on each key runs only when the
        // view is iterated inside getByNamesAndKeys.
        final Iterable<MigrationMappingNameAndKey> nameAndKeys = Iterables.transform(keys,
            new Function<String, MigrationMappingNameAndKey>() {
                @Override
                public MigrationMappingNameAndKey apply(final String input) {
                    return new MigrationMappingNameAndKey(name, Preconditions.checkNotNull(input));
                }
            });

        final ImmutableSetMultimap<MigrationMappingNameAndKey, String> result = getByNamesAndKeys(nameAndKeys);

        final ImmutableSetMultimap.Builder<String, String> resultBuilder = ImmutableSetMultimap.builder();
        // All pairs share the same name, so only the key is kept. For example, rows (n,"a")→"x"
        // and (n,"a")→"y" give "a"→{"x","y"}.
        for (final Map.Entry<MigrationMappingNameAndKey, String> entry : result.entries()) {
            final MigrationMappingNameAndKey nameAndKey = entry.getKey();
            resultBuilder.put(nameAndKey.getKey(), entry.getValue());
        }
        return resultBuilder.build();
    }

    /**
     * @see de.braretix.onx.migration.integration.persistence.MigrationMappingDAO#deleteByName(java.lang.String)
     */
    @Override
    public void deleteByName(final String name) {

        // Removes every row under the name, whatever its key.
        IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteByName", name);
    }

    /**
     * @see de.braretix.onx.migration.integration.persistence.MigrationMappingDAO#deleteByNameAndKeys(java.lang.String,
     *      java.lang.Iterable)
     */
    @Override
    public void deleteByNameAndKeys(final String name, final Iterable<String> key) {

        // With no keys, the method returns at once and no delete statement runs.
        if (CollectionUtil.isEmpty(key)) {
            return;
        }

        // All keys go to the statement as one list parameter, so a single statement deletes them.
        IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteByNameAndKey",
                ImmutableMap.of(NAME, name, KEY, IbatisDAOUtil.toIbatisList(key)));
    }

    /**
     * @see de.braretix.onx.migration.integration.persistence.MigrationMappingDAO#getByNameAndKey(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public ImmutableSet<String> getByNameAndKey(final String name, final String key) {
        final MigrationMappingNameAndKey mapKey = new MigrationMappingNameAndKey(name, key);
        // Guava's ImmutableSetMultimap.get returns an empty set for an absent key, so this method
        // yields an empty set and never null when nothing matches.
        return getByNamesAndKeys(Lists.newArrayList(mapKey)).get(mapKey);
    }

    /**
     * @see de.braretix.onx.migration.integration.persistence.MigrationMappingDAO#getByNameAndValue(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public ImmutableSet<String> getByNameAndValue(final String name, final String value) {
        // Looks up by value instead of by key; ImmutableMap.of makes a null name or value throw.
        return IbatisDAOUtil.wrappedQueryForImmutableSet(_sqlMapper, NAMESPACE + "getByNameAndValue",
                ImmutableMap.of(NAME, name, VALUE, value));
    }

    /**
     * @see de.braretix.onx.migration.integration.persistence.MigrationMappingDAO#getByNamesAndKeys(java.lang.Iterable)
     */
    @Override
    public ImmutableSetMultimap<MigrationMappingNameAndKey, String> getByNamesAndKeys(
            final Iterable<MigrationMappingNameAndKey> namesAndKeys) {
        // With an empty input, the method returns an empty multimap and runs no query.
        if (CollectionUtil.isEmpty(namesAndKeys)) {
            return ImmutableSetMultimap.of();
        }

        // The row's name and key columns are rebuilt into the multimap key by
        // MIGRATION_MAPPING_NAME_AND_KEY_FUNCTION, and the value column gives the value.
        return IbatisDAOUtil.wrappedQueryForSetMultiMap(_sqlMapper, NAMESPACE + "getByNamesAndKeys",
                MIGRATION_MAPPING_NAME_AND_KEY_FUNCTION, VALUE, IbatisDAOUtil.toIbatisList(namesAndKeys));
    }
}
