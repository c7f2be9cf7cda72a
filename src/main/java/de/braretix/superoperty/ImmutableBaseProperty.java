/*
 * Read-only, serializable snapshot of an IBaseProperty, taken once by the package-private
 * constructor. All fields are final and the class cannot be subclassed, so a snapshot never
 * changes after construction. The inheritance type is kept as the already-resolved enum. The
 * last-used version comes from the caller instead of the source.
 */
package de.braretix.superoperty;

import com.ellebex.superoperty.InheritanceType;

import java.io.Serializable;

import javax.annotation.Nonnull;

public final class ImmutableBaseProperty implements IBaseProperty, Serializable
{
    /**
     * Fixed value, so the serialized form does not depend on the default that the compiler
     * computes.
     */
    private static final long      serialVersionUID = 1L;

    private final Long             _id;
    private final String           _converterClass;
    private final String           _converterConfig;
    private final String           _description;
    private final String           _defaultValue;
    private final InheritanceType  _inheritanceType;
    private final String           _propertyName;
    private final String           _createdVersion;
    private final String           _lastUsedVersion;

    /**
     * Package-private, so only code in this package can create snapshots. Later changes to toCopy
     * do not affect the values read here.
     */
    ImmutableBaseProperty( @Nonnull final IBaseProperty toCopy, @Nonnull final String lastUsedVersion )
    {
        this._id = toCopy.getId();
        this._propertyName = toCopy.getPropertyName();
        this._converterClass = toCopy.getConverterClass();
        this._converterConfig = toCopy.getConverterConfig();
        this._description = toCopy.getDescription();
        this._defaultValue = toCopy.getDefaultValue();
        // Stores the parsed result, so a source holding the raw "f" is kept as FINAL, and an
        // unparseable code is kept as OVERRIDABLE.
        this._inheritanceType = toCopy.getInheritanceType();
        this._createdVersion = toCopy.getCreatedVersion();
        // The only value not taken from toCopy; it replaces whatever toCopy.getLastUsedVersion
        // returns.
        this._lastUsedVersion = lastUsedVersion;
    }

    @Override
    public Long getId()
    {
        return this._id;
    }

    @Override
    public String getPropertyName()
    {
        return this._propertyName;
    }

    @Override
    public String getConverterClass()
    {
        return this._converterClass;
    }

    @Override
    public String getConverterConfig()
    {
        return this._converterConfig;
    }

    @Override
    public String getDescription()
    {
        return this._description;
    }

    @Override
    public String getDefaultValue()
    {
        return this._defaultValue;
    }

    @Override
    public InheritanceType getInheritanceType()
    {
        return this._inheritanceType;
    }

    @Override
    public String getCreatedVersion()
    {
        return this._createdVersion;
    }

    @Override
    public String getLastUsedVersion()
    {
        return this._lastUsedVersion;
    }
}
