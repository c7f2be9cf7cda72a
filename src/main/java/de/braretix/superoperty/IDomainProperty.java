package de.braretix.superoperty;

/**
 * A domain property as stored in the database: the value of a base property overridden for one domain.
 */
public interface IDomainProperty
{
    Long getBasePropertyId();

    String getDomain();

    String getOverriddenValue();
}
