/*
 * Read-only, serializable snapshot of an IDomainProperty, taken once at construction. It keeps the
 * base property id, domain and overriding value in final fields.
 */
package de.braretix.superoperty;

import java.io.Serializable;

import javax.annotation.Nonnull;

public final class ImmutableDomainProperty implements IDomainProperty, Serializable
{
    private static final long      serialVersionUID = 1L;

    private final Long             _basePropertyId;
    private final String           _domain;
    private final String           _overriddenValue;

    /**
     * Package-private copy; no id is carried over, and later changes to toCopy are not seen.
     */
    ImmutableDomainProperty( @Nonnull final IDomainProperty toCopy )
    {
        this._basePropertyId = toCopy.getBasePropertyId();
        this._domain = toCopy.getDomain();
        this._overriddenValue = toCopy.getOverriddenValue();
    }

    @Override
    public Long getBasePropertyId()
    {
        return this._basePropertyId;
    }

    @Override
    public String getDomain()
    {
        return this._domain;
    }

    @Override
    public String getOverriddenValue()
    {
        return this._overriddenValue;
    }

}
