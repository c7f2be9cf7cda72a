/*
 * Stores and reads migration mappings, rows made of a name, a key and a value, through iBATIS
 * statements in the MigrationMapping namespace. Every method builds its statement id by prefixing
 * the namespace and passes the call to IbatisDAOUtil with the one injected SqlMapClient. Lookups
 * return Guava immutable sets or set-multimaps, so one key can hold several values. The single-key
 * and key-list lookups both go through getByNamesAndKeys, which turns each result row back into a
 * name-and-key pair. The list-based methods return early when given no keys.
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

/**
 * Ibatis-Implementierung von {@link MigrationMappingDAO}.
 */
@Service
public class IbatisMigrationMappingDAOImpl implements MigrationMappingDAO {

  /**
   * The same strings serve as parameter map keys and as the column names read back from result
   * rows.
   */
  private static final String NAME = "migration_name";
  private static final String KEY = "migration_key";
  private static final String VALUE = "migration_value";

  private static final String NAMESPACE = "MigrationMapping.";

  /**
   * Rebuilds a name-and-key pair from one result row; if either the name or the key column is null
   * it yields null instead of a pair.
   */
  private static final Function<Object, MigrationMappingNameAndKey> MIGRATION_MAPPING_NAME_AND_KEY_FUNCTION = new Function<Object, MigrationMappingNameAndKey>() {

    @Override
    public MigrationMappingNameAndKey apply(final Object input) {
      final String name = IbatisDAOUtil.probe(input, NAME);
      if (name == null) {
        return null;
      }
      final String key = IbatisDAOUtil.probe(input, KEY);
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
   * ImmutableMap.of throws NullPointerException if name, key or value is null, so a row with a
   * missing part is never sent.
   */
  @Override
  public void insertMapping(final String name, final String key, final String value) {
    IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insert", ImmutableMap.of(NAME, name, KEY, key, VALUE, value));
  }

  @Override
  public ImmutableSetMultimap<String, String> getByName(final String name) {
    return IbatisDAOUtil.wrappedQueryForSetMultiMap(_sqlMapper, NAMESPACE + "getByName", KEY, VALUE, name);
  }

  /**
   * Example: name n with keys a and b queries the pairs (n,a) and (n,b); rows (n,a)→x and (n,a)→y
   * come back as a→{x,y}, and b, having no rows, is absent. A null key fails checkNotNull when the
   * lazy transform is iterated.
   */
  @Override
  public ImmutableSetMultimap<String, String> getByNameAndKeys(final String name, final Iterable<String> keys) {
    if (CollectionUtil.isEmpty(keys)) {
      return ImmutableSetMultimap.of();
    }
    final Iterable<MigrationMappingNameAndKey> nameAndKeys = Iterables.transform(keys, new Function<String, MigrationMappingNameAndKey>() {

      @Override
      public MigrationMappingNameAndKey apply(final String input) {
        return new MigrationMappingNameAndKey(name, Preconditions.checkNotNull(input));
      }
    });
    final ImmutableSetMultimap<MigrationMappingNameAndKey, String> result = getByNamesAndKeys(nameAndKeys);
    final ImmutableSetMultimap.Builder<String, String> resultBuilder = ImmutableSetMultimap.builder();
    // Every pair carries the same name, so dropping it and keying by the key alone loses nothing.
    for (final Map.Entry<MigrationMappingNameAndKey, String> entry : result.entries()) {
      final MigrationMappingNameAndKey nameAndKey = entry.getKey();
      resultBuilder.put(nameAndKey.getKey(), entry.getValue());
    }
    return resultBuilder.build();
  }

  @Override
  public void deleteByName(final String name) {
    IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteByName", name);
  }

  /**
   * An empty key list returns before any delete runs; otherwise all given keys go to one statement
   * as an iBATIS list.
   */
  @Override
  public void deleteByNameAndKeys(final String name, final Iterable<String> key) {
    if (CollectionUtil.isEmpty(key)) {
      return;
    }
    IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteByNameAndKey", ImmutableMap.of(NAME, name, KEY, IbatisDAOUtil.toIbatisList(key)));
  }

  /**
   * The multimap's get yields an empty set rather than null when nothing matches.
   */
  @Override
  public ImmutableSet<String> getByNameAndKey(final String name, final String key) {
    final MigrationMappingNameAndKey mapKey = new MigrationMappingNameAndKey(name, key);
    return getByNamesAndKeys(Lists.newArrayList(mapKey)).get(mapKey);
  }

  @Override
  public ImmutableSet<String> getByNameAndValue(final String name, final String value) {
    return IbatisDAOUtil.wrappedQueryForImmutableSet(_sqlMapper, NAMESPACE + "getByNameAndValue", ImmutableMap.of(NAME, name, VALUE, value));
  }

  @Override
  public ImmutableSetMultimap<MigrationMappingNameAndKey, String> getByNamesAndKeys(final Iterable<MigrationMappingNameAndKey> namesAndKeys) {
    if (CollectionUtil.isEmpty(namesAndKeys)) {
      return ImmutableSetMultimap.of();
    }
    return IbatisDAOUtil.wrappedQueryForSetMultiMap(_sqlMapper, NAMESPACE + "getByNamesAndKeys", MIGRATION_MAPPING_NAME_AND_KEY_FUNCTION, VALUE,
        IbatisDAOUtil.toIbatisList(namesAndKeys));
  }
}
