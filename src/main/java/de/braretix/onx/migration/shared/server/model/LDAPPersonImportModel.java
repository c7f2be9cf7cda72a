/*
 * Person import model for an LDAP entry, keeping the entry's attributes and distinguished name.
 * The constructor builds the external id stored in the base class through LDAPPersonIdentifier.
 * The bare username is kept separately and returned as the fallback external id.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.impl.DomainResolver;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.Name;
import javax.naming.directory.Attributes;

@ParametersAreNonnullByDefault
public class LDAPPersonImportModel extends PersonImportModel<String> {


    private final Attributes _attributes;

    private final Name _dn;

    private final String _externalIdWithoutDomain;


    public LDAPPersonImportModel(final DBPerson person, final String externalIdField, final String externalId,
        final TenantId tenantId, final Attributes attributes,
        final Name dn, final DomainResolver.Domain domain) {
        // For example, externalId user1 with a domain named corp gives user1@corp as the base
        // external id. With an empty domain name it stays user1. externalIdField affects only
        // LDAPPersonIdentifier.toString and is not stored.
        super(person, LDAPPersonIdentifier.fromName(externalIdField, externalId, domain).toExternalIdString(), tenantId);
        _externalIdWithoutDomain = externalId;
        _attributes = attributes;
        _dn = dn;
    }


    @Nonnull
    public Attributes getAttributes() {
        return _attributes;
    }


    @Nonnull
    public Name getDN() {
        return _dn;
    }


    @Nonnull
    public String getExternalIdWithoutDomain() {
        return _externalIdWithoutDomain;
    }


    /**
     * Replaces the base class null, so callers get the domain-free form, for example user1 when
     * getExternalId returns user1@corp.
     */
    @Override
    public String getFallbackExternalId() {
        return getExternalIdWithoutDomain();
    }


    @Override
    public <R> R accept(final PersonImportModelVisitor<R> v) {
        return v.visitLDAPPersonImportModel(this);
    }


    /**
     * Prints only attributes and dn; both external ids and all inherited state are omitted.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("attributes", _attributes)
            .add("dn", _dn)
            .toString();
    }
}
