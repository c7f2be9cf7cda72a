package de.braretix.superoperty;

import com.ellebex.superoperty.InheritanceType;

/**
 * A base property as stored in the database: the meta data of a property and its base value.
 */
public interface IBaseProperty
{
    Long getId();

    String getPropertyName();

    String getConverterClass();

    String getConverterConfig();

    String getDescription();

    String getDefaultValue();

    InheritanceType getInheritanceType();

    String getCreatedVersion();

    String getLastUsedVersion();
}
