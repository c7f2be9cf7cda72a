/*
 * Value type pairing a mapping name with a key, usable as a key in hash-based maps and sets.
 * Equality and hash code both derive from one array of the two strings, so two instances are equal
 * exactly when their names and keys are equal pairwise.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;

import java.util.Arrays;

import javax.annotation.Nonnull;

public class MigrationMappingNameAndKey {


    private final String _name;

    private final String _key;

    private final String[] _hashObjects;


    public MigrationMappingNameAndKey(@Nonnull final String name, @Nonnull final String key) {
        _name = name;
        _key = key;
        // Built once, so hashCode and equals compare the same pair in the same order. Swapping
        // name and key gives a different, unequal instance.
        _hashObjects = new String[]{ _name, _key };
    }


    @Override
    public int hashCode() {
        return Arrays.hashCode(_hashObjects);
    }


    @Override
    public boolean equals(final Object obj) {
        return this == obj ||
            obj != null && obj instanceof MigrationMappingNameAndKey &&
                Arrays.equals(_hashObjects, ((MigrationMappingNameAndKey) obj)._hashObjects);
    }


    @Nonnull
    public String getName() {
        return _name;
    }


    @Nonnull
    public String getKey() {
        return _key;
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("name", _name)
            .add("key", _key)
            .toString();
    }
}
