/*
 * Reads and writes per-person key/value settings and home-screen entries through one
 * IbatisStatementBuilder, with each method forwarding to a named statement. The single-person
 * settings methods wrap their argument in a one-element set or table and delegate to the bulk
 * variants, so one person and many persons take the same path. Collections of ids or entries go
 * through partition, while single values are bound through param as name/value pairs. Storing
 * settings runs inside one batch callback that issues two statements for every table cell.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.integration.persistence.PersonSettingsDao;
import de.braretix.onx.person.model.DBHomeScreenEntry;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class IbatisPersonSettingsDAO implements PersonSettingsDao {

  /**
   * Created once in the constructor and shared by every method, including the batch callback in
   * storePersonSettings.
   */
  private final IbatisStatementBuilder _stmtBuilder;

  @Autowired
  public IbatisPersonSettingsDAO(final StatementBuilderFactory stmtBuilderFactory) {
    // Every statement name used below, such as "getSettings" or "insertHomeScreenEntries", goes to
    // this one builder made for "Settings".
    _stmtBuilder = stmtBuilderFactory.ibatistStatementBuilder("Settings");
  }



  @Override
  public ImmutableMap<String, String> getPersonSettings(final PersonId personId) {
    // Runs the bulk query for a one-element set and takes that person's row; Guava's row() gives
    // an empty map, not null, when nothing came back for the id.
    return getPersonSettings(ImmutableSet.of(personId)).row(personId);
  }

  @Override
  public ImmutableTable<PersonId, String, String> getPersonSettings(final Set<PersonId> personIds) {
    // The three names given to asTable line up with the result's row key, column key and value,
    // matching the PersonId, String, String type of the table.
    return _stmtBuilder.select("getSettings").partition(personIds).asTable("personId", "key", "value");
  }

  @Override
  public void storePersonSetting(final PersonId personId, final String key, final String value) {
    // ImmutableTable.of rejects null arguments, so a null key or value fails here before any
    // statement is issued.
    storePersonSettings(ImmutableTable.of(personId, key, value));
  }

  @Override
  public void storePersonSettings(final ImmutableTable<PersonId, String, String> settings) {
    // All per-cell statements are issued inside this single batch call instead of one by one.
    _stmtBuilder.batch(new IbatisStatementBuilder.BatchCallback() {
      @Override
      public void execute(final SqlMapClient sqlMapClient) throws SQLException {
        for (Table.Cell<PersonId, String, String> setting : settings.cellSet()) {
          // Each cell gets an insert and then an update with identical parameters, in that order,
          // whether or not the key already exists for the person.
          _stmtBuilder.insertDbSpecific("insertSetting")
                              .param("personId", setting.getRowKey(),
                                     "key", setting.getColumnKey(),
                                     "value", setting.getValue());
          _stmtBuilder.update("updateSetting")
                              .param("personId", setting.getRowKey(),
                                     "key", setting.getColumnKey(),
                                     "value", setting.getValue());
        }
      }
    });
  }

  @Override
  public void deleteSettingsForPersons(final Set<PersonId> personIds) {
    // Removes every key of each listed person, unlike deleteSettingForPerson, which binds one
    // person and one key.
    _stmtBuilder.delete("deleteSettingsForPersons").partition(personIds);
  }

  @Override
  public void deleteSettingForPerson(PersonId personId, String key) {
    _stmtBuilder.delete("deleteSettingForPerson").param("personId", personId, "key", key);
  }

  @Override
  @Nonnull
  public ImmutableList<DBHomeScreenEntry> getHomeScreenEntries(PersonId personId, TenantId tenantId) {
    // Parameters go as alternating name/value pairs, here personId and then tenantId.
    return _stmtBuilder.select("getHomeScreenEntries").<DBHomeScreenEntry>param("personId", personId, "tenantId", tenantId)
                       .asList();
  }

  @Nonnull
  @Override
  public Set<DBHomeScreenEntry> getHomeScreenEntries(Set<PersonId> personIds, TenantId tenantId) {
    // The persons are bound under "personIds" and the tenant travels in a separate map; Map.of
    // throws a NullPointerException if tenantId is null.
    return _stmtBuilder.select("getHomeScreenEntriesByTenantIdAndPersons")
                       .partition("personIds", personIds, Map.of("tenantId", tenantId))
                       .asSet();
  }

  @Override
  public void migrateHomeScreen(@Nonnull AdaAppId adaAppId, @Nonnull String legacyAppId, @Nonnull TenantId tenantId) {
    // Binds the string form of adaAppId as newId and legacyAppId as oldId, restricted by tenantId.
    _stmtBuilder.update("migrateHomeScreenApps").param("newId", adaAppId.toString(), "oldId", legacyAppId, "tenantId", tenantId);
  }

  @Override
  public void deleteHomeScreenEntries(PersonId personId) {
    // Binds the person id as the sole, unnamed parameter, with no tenant restriction, unlike the
    // overload that also takes a TenantId.
    _stmtBuilder.delete("deleteHomeScreenEntriesByPersonId").param(personId);
  }

  @Override
  public void deleteHomeScreenEntries(PersonId personId, TenantId tenantId) {
    _stmtBuilder.delete("deleteHomeScreenEntriesByPersonIdAndTenantId").param("personId", personId, "tenantId", tenantId);
  }

  @Override
  public void deleteHomeScreenEntries(final AdaAppId adaAppId) {
    // The app id is bound in string form, the same form migrateHomeScreen passes as newId.
    _stmtBuilder.delete("deleteHomeScreenEntriesByAppId").param(adaAppId.toString());
  }

  @Override
  public void deleteHomeScreenEntries(TenantId tenantId) {
    _stmtBuilder.delete("deleteHomeScreenEntriesByTenantId").param(tenantId);
  }

  @Override
  public void insertHomeScreenEntries(ImmutableList<DBHomeScreenEntry> homeScreenEntries) {
    // Copying into an ImmutableSet drops entries equal under DBHomeScreenEntry.equals, so two
    // entries matching on all six fields are inserted once; first-appearance order is kept.
    _stmtBuilder.insertDbSpecific("insertHomeScreenEntries").partition(ImmutableSet.copyOf(homeScreenEntries));
  }
}
