/*
 * Maps an LDAP entry to a person identifier built from the configured external id field name, the
 * id's string value and the domain resolved from the entry's DN. AbstractContextMapper passes the
 * entry in as DirContextOperations; every failure here ends in a logged null instead of an
 * exception.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.migration.shared.server.model.LDAPPersonIdentifier;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;

@ParametersAreNonnullByDefault
public class LDAPExternalIdMapper extends AbstractContextMapper<LDAPPersonIdentifier> {

	private static final Logger LOG = LoggerFactory.getLogger(LDAPExternalIdMapper.class);

	private final ExternalIdField _externalIdField;

	private final DomainResolver _domainResolver;

	public LDAPExternalIdMapper(final ExternalIdField externalIdField,
			final DomainResolver domainResolver) {
		_externalIdField = externalIdField;
		_domainResolver = domainResolver;
	}

	@CheckForNull
	@Override
	protected LDAPPersonIdentifier doMapFromContext(final DirContextOperations op) {
		try {
			//get external id as string
			final String externalId = LDAPExternalIdUtil.getExternalIdAsString(op, _externalIdField);

			// Null when the entry has no value for the field or when a GUID value could not be
			// converted.
			if (externalId == null) {
				LOG.error("Failed to retrieve external id");
				return null;
			}
			return
					LDAPPersonIdentifier.fromName(
							_externalIdField.getFieldName(), externalId,
							_domainResolver.getDomain(op.getDn()));
		} catch (final NamingException e) {
			// The checked naming exception is logged with the entry's DN and the method falls
			// through to return null.
			LOG.error("Failed to create ldap identifier for person with dn " + op.getDn(), e);
		}
		return null;
	}

}
