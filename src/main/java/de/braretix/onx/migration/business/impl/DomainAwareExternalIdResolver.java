/*
 * Turns a raw CSV external id into an LDAP person identifier string that includes a domain.
 * resolveExternalId combines the configured column name, the CSV value and the domain
 * DomainResolver returns for that value, then renders the result with toExternalIdString. Both
 * properties must be set before use, as afterPropertiesSet checks.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.shared.server.model.LDAPPersonIdentifier;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Strategy that resolves the external id into an {@link LDAPPersonIdentifier} external id string
 * including the resolved domain.
 *
 */
@ParametersAreNonnullByDefault
class DomainAwareExternalIdResolver
    implements ExternalIdResolver, InitializingBean
{

    /**
     * Supplies the domain for each external id value it is given.
     */
    private DomainResolver _domainResolver;
    private String _externalIdColName;

    public void setExternalIdColName(final String externalIdColName)
    {
        _externalIdColName = externalIdColName;
    }

    public void setDomainResolver(final DomainResolver domainResolver)
    {
        _domainResolver = domainResolver;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(_externalIdColName, "Property 'externalIdColName' is required.");
        Assert.notNull(_domainResolver, "Property 'domainResolver' is required.");
    }

    @Override
    public String resolveExternalId(@Nullable final String csvExternalId)
    {
        // A missing cell stays null, which CSVPersonImportDataProvider treats as a missing
        // external id and skips; blank strings are not caught here and go on to the domain lookup.
        if(csvExternalId == null)
        {
            return null;
        }

        return LDAPPersonIdentifier.fromName( _externalIdColName,
            csvExternalId
            , _domainResolver.getDomain(csvExternalId) ).toExternalIdString();
    }

}
