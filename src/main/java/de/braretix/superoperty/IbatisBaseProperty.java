/*
 * Mutable holder for one base property, created empty and filled field by field through setters,
 * then read through the IBaseProperty getters. The inheritance type is stored as text and
 * converted both ways. getInheritanceType parses the first non-blank character, and
 * setInheritanceType writes a one-letter code. Both the string setter and the enum setter write
 * the same field, so whichever runs last decides the value.
 */
package de.braretix.superoperty;

import com.ellebex.superoperty.InheritanceType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class IbatisBaseProperty implements IBaseProperty
{
    private Long          _id;
    private String        _propertyName;
    private String        _converterClass;
    private String        _converterConfig;
    private String        _description;
    private String        _defaultValue;
    /**
     * Raw inheritance code. It may be any text set through setInheritanceTypeAsString, or "A",
     * "F", "O" or null set through setInheritanceType.
     */
    private String        _inheritanceType;
    private String        _containerName;
    private String        _createdVersion;
    private String        _lastUsedVersion;

    public IbatisBaseProperty()
    {
    }

    public void setId( final Long id )
    {
        this._id = id;
    }

    @Override
    public Long getId()
    {
        return this._id;
    }

    public void setDefaultValue( final String defaultValue )
    {
        this._defaultValue = defaultValue;
    }

    @Override
    public String getDefaultValue()
    {
        return this._defaultValue;
    }

    public void setDescription( final String description )
    {
        this._description = description;
    }

    @Override
    public String getDescription()
    {
        return this._description;
    }

    public void setPropertyName( final String propertyName )
    {
        this._propertyName = propertyName;
    }

    @Override
    public String getPropertyName()
    {
        return this._propertyName;
    }

    public void setConverterClass( final String converterClass )
    {
        this._converterClass = converterClass;
    }

    @Override
    public String getConverterClass()
    {
        return this._converterClass;
    }

    public void setConverterConfig( final String converterConfig )
    {
        this._converterConfig = converterConfig;
    }

    @Override
    public String getConverterConfig()
    {
        return this._converterConfig;
    }

    /**
     * Stores the text unchecked; unknown or blank values only surface later, as OVERRIDABLE from
     * getInheritanceType.
     */
    public void setInheritanceTypeAsString( final String inheritanceType )
    {
        this._inheritanceType = inheritanceType;
    }

    public String getInheritanceTypeAsString()
    {
        return this._inheritanceType;
    }

    @Override
    public InheritanceType getInheritanceType()
    {
        // A null code skips parsing and falls through to OVERRIDABLE.
        if ( this._inheritanceType != null )
        {
            // Trimming first means "  final" is read from 'f' and gives FINAL, and an all-space
            // string counts as empty.
            final String t = this._inheritanceType.trim();
            if ( !t.isEmpty() )
            {
                // Only the first character matters, case-insensitively, so "Abstract", "a" and
                // "Axyz" all give ABSTRACT.
                switch ( t.charAt( 0 ) )
                {
                    case 'A':
                    case 'a':
                        return InheritanceType.ABSTRACT;

                    case 'F':
                    case 'f':
                        return InheritanceType.FINAL;
                }
            }
        }

        // Default for null, blank, "O" and any other leading letter, e.g. "x" gives OVERRIDABLE.
        return InheritanceType.OVERRIDABLE;
    }

    public void setInheritanceType( @Nullable final InheritanceType inheritanceType )
    {
        // Round trip: FINAL is stored as "F" and reads back as FINAL, but null is stored as null
        // and reads back as OVERRIDABLE rather than null.
        this._inheritanceType = transformInheritanceType( inheritanceType );
    }

    /**
     * Maps ABSTRACT, FINAL and OVERRIDABLE to "A", "F" and "O". It returns null for null input or
     * for any constant the switch does not list.
     */
    @CheckForNull
    private String transformInheritanceType( @Nullable final InheritanceType inheritanceType )
    {
        if ( inheritanceType != null )
        {
            switch ( inheritanceType )
            {
                case ABSTRACT:
                    return "A";

                case FINAL:
                    return "F";

                case OVERRIDABLE:
                    return "O";
            }
        }
        return null;
    }

    public void setContainerName( final String containerName )
    {
        this._containerName = containerName;
    }

    public String getContainerName()
    {
        return this._containerName;
    }

    @Override
    public String getCreatedVersion()
    {
        return this._createdVersion;
    }

    public void setCreatedVersion( final String createdVersion )
    {
        this._createdVersion = createdVersion;
    }

    @Override
    public String getLastUsedVersion()
    {
        return this._lastUsedVersion;
    }

    public void setLastUsedVersion( final String lastUsedVersion )
    {
        this._lastUsedVersion = lastUsedVersion;
    }

}
