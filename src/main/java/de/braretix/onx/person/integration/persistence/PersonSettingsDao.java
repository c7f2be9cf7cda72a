/*
 * Declares storage for per-person settings, kept as string key-value pairs, and for home screen
 * entries scoped by tenant and app. Settings can be read, stored and deleted for one person or in
 * bulk.
 */
package de.braretix.onx.person.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBHomeScreenEntry;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonSettingsDao {

	@Nonnull
	ImmutableMap<String, String> getPersonSettings(final PersonId personId);

	/**
	 * The bulk read returns a table with the person as row, the setting key as column and the
	 * stored text as value.
	 */
	@Nonnull
	ImmutableTable<PersonId, String ,String> getPersonSettings(final Set<PersonId> personIds);

	void storePersonSetting(final PersonId personId, final String key, final String value);

	/**
	 * Takes the same row, column and value layout as the bulk read.
	 */
	void storePersonSettings(final ImmutableTable<PersonId, String ,String> settings);

	void deleteSettingsForPersons(final Set<PersonId> personIds);

	void deleteSettingForPerson(final PersonId personId, final String key);

	@Nonnull
	ImmutableList<DBHomeScreenEntry> getHomeScreenEntries(final PersonId personId, final TenantId tenantId);

	/**
	 * The bulk form returns a Set, unlike the single-person form's list.
	 */
	@Nonnull
	Set<DBHomeScreenEntry> getHomeScreenEntries(final Set<PersonId> personIds, final TenantId tenantId);

	void migrateHomeScreen(AdaAppId adaAppId, String appPathName, TenantId tenantId);

	/**
	 * The delete overloads select entries by person, by person and tenant, by app, or by tenant.
	 */
	void deleteHomeScreenEntries(final PersonId personId);

	void deleteHomeScreenEntries(final PersonId personId, final TenantId tenantId);

	void deleteHomeScreenEntries(final AdaAppId adaAppId);

	void deleteHomeScreenEntries(final TenantId tenantId);

	void insertHomeScreenEntries(ImmutableList<DBHomeScreenEntry> homeScreenEntries);
}
