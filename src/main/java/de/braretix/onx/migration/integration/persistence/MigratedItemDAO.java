package de.braretix.onx.migration.integration.persistence;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Remembers which item an item of an old system was migrated to.
 */
@ParametersAreNonnullByDefault
public interface MigratedItemDAO {

    void insertMigrations(Map<String, ? extends ItemId> migrationMappings);

    @Nonnull
    <T> ImmutableMap<T, ItemId> getMigrationsByIds(Set<String> itemIds);
}
