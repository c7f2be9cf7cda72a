/*
 * Mutable holder for one domain's override of a base property. It refers to that base property by
 * its id and holds the domain name and the overriding value. It is filled through setters or
 * copied from another IDomainProperty.
 */
package de.braretix.superoperty;

public class IbatisDomainProperty implements IDomainProperty
{
    private Long          _id;
    private Long          _basePropertyId;
    private String        _domain;
    private String        _overriddenValue;

    public IbatisDomainProperty()
    {
    }

    /**
     * Copies the base property id, domain and value but not the id, so _id stays null until setId
     * is called. A null domProp throws NullPointerException.
     */
    public IbatisDomainProperty( final IDomainProperty domProp )
    {
        this._basePropertyId = domProp.getBasePropertyId();
        this._domain = domProp.getDomain();
        this._overriddenValue = domProp.getOverriddenValue();
    }

    public Long getId()
    {
        return this._id;
    }

    public void setId( final Long id )
    {
        this._id = id;
    }

    public void setBasePropertyId( final Long basePropertyId )
    {
        this._basePropertyId = basePropertyId;
    }

    @Override
    public Long getBasePropertyId()
    {
        return this._basePropertyId;
    }

    public void setDomain( final String domain )
    {
        this._domain = domain;
    }

    @Override
    public String getDomain()
    {
        return this._domain;
    }

    public void setOverriddenValue( final String overriddenValue )
    {
        this._overriddenValue = overriddenValue;
    }

    @Override
    public String getOverriddenValue()
    {
        return this._overriddenValue;
    }

}
