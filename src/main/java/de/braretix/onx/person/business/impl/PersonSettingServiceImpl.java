/*
 * Keeps per-person settings as string key/value pairs and per-person, per-tenant home-screen app
 * layouts, all through the settings DAO. Typed settings are converted by their Setting object on
 * the way in and out and always reach storage through setRawSetting, so every write checks its key
 * against Setting.KEYS. Batch writes store only values that are new or changed and then re-read
 * the stored map. Home-screen layouts are read back as a fixed number of pages, and saving one
 * replaces the stored entries for that person and tenant inside one transaction callback.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;

import de.braretix.common.clock.Clock;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.business.settings.Setting;
import de.braretix.onx.person.integration.persistence.PersonSettingsDao;
import de.braretix.onx.person.model.DBHomeScreenEntry;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
@ParametersAreNonnullByDefault
public class PersonSettingServiceImpl implements PersonSettingService {

  /**
   * getHomeScreenApps always returns exactly this many pages, indexed 0 to 9; stored entries with
   * other page numbers are not returned.
   */
  public static final int MAX_HOME_SCREEN_PAGES = 10;
  private static final Logger LOG = LoggerFactory.getLogger(PersonSettingServiceImpl.class);

  private final PersonSettingsDao _dao;

  private final PersonRoleService _personRoleService;

  private final Clock _clock;

  private final TransactionHelper _transactionHelper;

  private final Settings _settings;

  @Autowired
  public PersonSettingServiceImpl(
      final PersonSettingsDao personSettingsDao, final PersonRoleService personRoleService,
      final Clock clock, final TransactionHelper transactionHelper, final Settings settings) {

    _dao = personSettingsDao;
    _personRoleService = personRoleService;
    _clock = clock;
    _transactionHelper = transactionHelper;
    _settings = settings;
  }

  @CheckForNull
  private <T> T getSettingValue(final Setting<T> type, final Map<String, String> settings) {
    // A key with no stored row hands null to the setting's converter, and the result may be null.
    return type.convertFromDB(settings.get(type.getDBKey()));
  }

  @Nonnull
  private <T> T getSettingValueOrDefault(final Map<String, String> settings,
      final Setting<T> type, final T defaultValue) {
    T result = getSettingValue(type, settings);
    return result != null ? result : defaultValue;
  }

  private <T> void saveSettingValue(final PersonId id, final Setting<T> type,
      @Nullable final T value) {
    assert id != null : "Expected the given id not to be null!";
    LOG.debug("Preparing to store: [{} = {}] for " + id, type.getDBKey(), value);
    // Going through setRawSetting validates the key, and a value that converts to null deletes the
    // stored row instead of storing it.
    setRawSetting(id, type.getDBKey(), type.convertToDB(value));
  }

  private <T> void deleteSetting(final PersonId id, final Setting<T> type) {
    if (id != null) {
      _dao.deleteSettingForPerson(id, type.getDBKey());
    }
  }

  @Override
  public void deleteDependentSettings(final Set<PersonId> personIds) {
    _dao.deleteSettingsForPersons(personIds);
  }

  @Override
  public ImmutableMap<String, String> getRawSettings(final PersonId id) {
    // A null id gives an empty map without calling the DAO.
    return id != null ? _dao.getPersonSettings(id) : ImmutableMap.<String, String>of();
  }

  private void checkSettingsKey(@Nullable final String key, @Nullable final String value) {
    // Only keys listed in Setting.KEYS are accepted; the value appears only in the error message.
    if (!Setting.KEYS.contains(key)) {
      throw new IllegalArgumentException(
          "Can't to set unknown settings key: '" + key + "' to '" + value + "'");
    }
  }

  @Override
  public void setRawSetting(final PersonId id, final String key, final String value) {
    checkSettingsKey(key, value);
    // A null value removes the stored setting for this key.
    if (value != null) {
      _dao.storePersonSetting(id, key, value);
    } else {
      _dao.deleteSettingForPerson(id, key);
    }
  }

  @Override
  public ImmutableMap<String, String> setRawSettings(final PersonId id,
      final ImmutableMap<String, String> settings) {
    // Snapshot of the stored values, used below to skip entries that would not change anything.
    ImmutableMap<String, String> currentSettings = getRawSettings(id);
    ImmutableTable.Builder<PersonId, String, String> builder = ImmutableTable.builder();
    for (Map.Entry<String, String> keyValue : settings.entrySet()) {
      String key = keyValue.getKey();
      String submittedValue = keyValue.getValue();
      checkSettingsKey(key, submittedValue);
      // Null values are skipped here, not deleted, unlike in setRawSetting. Example: stored {a=1}
      // and submitted {a=1, b=2} puts only (id, b, 2) into the table. Every key is checked before
      // the DAO is called, so one unknown key throws and nothing is written.
      if (submittedValue != null && !Objects.equal(submittedValue, currentSettings.get(key))) {
        builder.put(id, key, submittedValue);
      }
    }
    _dao.storePersonSettings(builder.build());
    // Re-reads from the DAO, so the caller sees the full stored map, including keys not in the
    // request.
    return getRawSettings(id);
  }

  @Nonnull
  @Override
  public ImmutableList<ImmutableList<AppId>> getHomeScreenApps(
      final PersonId personId, final TenantId tenantId) {

    // Groups entries by stored page number; within a page they keep the order the DAO returned
    // them in.
    final Map<Integer, List<DBHomeScreenEntry>> homeScreenEntriesByPage = _dao.getHomeScreenEntries(
            personId, tenantId)
        .stream()
        .collect(Collectors.groupingBy(DBHomeScreenEntry::getPageNumber));

    List<ImmutableList<AppId>> homeScreenApps = new ArrayList<>();
    for (int i = 0; i < MAX_HOME_SCREEN_PAGES; i++) {
      // Missing page numbers become empty lists so list positions match page numbers. Example:
      // entries only on pages 0 and 2 give ten lists, with index 1 and 3 to 9 empty.
      final ImmutableList<AppId> page = homeScreenEntriesByPage.getOrDefault(i, ImmutableList.of())
          .stream()
          .map(DBHomeScreenEntry::getAppId)
          .collect(ImmutableList.toImmutableList());
      homeScreenApps.add(page);
    }

    return ImmutableList.copyOf(homeScreenApps);
  }

  @Override
  public void deleteHomeScreenApps(final PersonId personId) {
    _dao.deleteHomeScreenEntries(personId);
  }

  @Override
  public void deleteHomeScreenApps(final TenantId tenantId) {
    _dao.deleteHomeScreenEntries(tenantId);
  }

  @Override
  public void setHomeScreenApps(
      final PersonId personId,
      final ImmutableList<ImmutableList<AppId>> homeScreenApps,
      final TenantId tenantId) {
    final ImmutableList.Builder<DBHomeScreenEntry> builder = ImmutableList.builder();

    for (int page = 0; page < homeScreenApps.size(); page++) {
      ImmutableList<AppId> currentPage = homeScreenApps.get(page);
      for (int i = 0; i < currentPage.size(); i++) {
        // Each entry records its page index and position on the page; the clock is read once per
        // entry.
        builder.add(new DBHomeScreenEntry(personId, currentPage.get(i), page, i, _clock.now(), tenantId));
      }
    }

    // The entries are built before the callback; deleting the old layout and inserting the new one
    // run inside the same transaction callback.
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(final TransactionStatus status) {
        _dao.deleteHomeScreenEntries(personId, tenantId);
        _dao.insertHomeScreenEntries(builder.build());
      }
    });
  }

  @Override
  public Optional<TranslationLanguage> getTranslationLanguage(final PersonId personId) {
    // Empty when no value is stored or it converts to null.
    return Optional.ofNullable(getSettingValue(Setting.BACKEND_TRANSLATION_LANGUAGE, getRawSettings(personId)));
  }

  @Override
  public void setTranslationLanguage(final PersonId personId, final TranslationLanguage language) {
    saveSettingValue(personId, Setting.BACKEND_TRANSLATION_LANGUAGE, language);
  }
}
