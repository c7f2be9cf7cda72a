/*
 * Declares the migration settings that Settings inherits: switches for importing persons and user
 * groups, the import queue cron schedule, a batch size, and deactivation of users who were not
 * imported. The path constants nest under Settings.BASEPATH.
 */
package com.ellebex.toro.admin.shared.server.superoperty.migration;

import com.ellebex.superoperty.Property;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

public interface MigrationSettings {
	/**
	 * BASEPATH is "Settings", so this gives "Settings/Migration", and the import and export paths
	 * become "Settings/Migration/Import" and "Settings/Migration/Export".
	 */
	public static final String PATH_MIGRATION = Settings.BASEPATH + "/Migration";
	public static final String PATH_MIGRATION_IMPORT = PATH_MIGRATION + "/Import";
	public static final String PATH_MIGRATION_EXPORT = PATH_MIGRATION + "/Export";

	boolean isImportPersonsEnabled();
	boolean isImportUserGroupsEnabled();

	String getImportQueueCronJobExpression();
	Property getImportQueueCronJobExpressionProperty();

	int getMigrationBatchSize();

	boolean isDeactivateNotImportedUsersEnabled();
	int getDeactivateNotImportedUsersAfterDays();
	Property getDeactivateNotImportedUsersCronJobExpressionProperty();

	@Nonnull
	ImmutableSet<String> getImportDefaultStaticRoles();

}
