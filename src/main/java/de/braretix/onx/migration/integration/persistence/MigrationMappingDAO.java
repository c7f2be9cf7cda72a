/*
 * Stores string key-value pairs grouped under a mapping name, where one key may hold several
 * distinct values, and reads or deletes them by name, by keys or by value.
 */
package de.braretix.onx.migration.integration.persistence;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.migration.shared.server.model.MigrationMappingNameAndKey;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Named key-value mappings kept by migrations.
 */
@ParametersAreNonnullByDefault
public interface MigrationMappingDAO {

    void insertMapping(String name, String key, String value);

    /**
     * Returns every key of the named mapping with all its values.
     */
    @Nonnull
    ImmutableSetMultimap<String, String> getByName(String name);

    @Nonnull
    ImmutableSetMultimap<String, String> getByNameAndKeys(String name, Iterable<String> keys);

    void deleteByName(String name);

    void deleteByNameAndKeys(String name, Iterable<String> key);

    /**
     * Forward lookup: the values stored under one key of the mapping.
     */
    @Nonnull
    ImmutableSet<String> getByNameAndKey(String name, String key);

    /**
     * Reverse lookup: the keys that map to the given value.
     */
    @Nonnull
    ImmutableSet<String> getByNameAndValue(String name, String value);

    /**
     * Looks up several mappings in one call, keying the results by each name and key pair.
     */
    @Nonnull
    ImmutableSetMultimap<MigrationMappingNameAndKey, String> getByNamesAndKeys(Iterable<MigrationMappingNameAndKey> namesAndKeys);
}
