/*
 * Reads every value of one configured LDAP attribute as a set of strings, without parsing them.
 * The attribute name must be set before use, and afterPropertiesSet enforces that when the bean is
 * initialised.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.migration.business.PersonImportService;

import java.util.HashSet;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.ldap.NamingException;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.util.Assert;

/**
 * Extracts the exact value from ldap attributes, i.e. without parsing any
 * contents.
 */
public class LDAPExactValueExtractor implements LDAPValueExtractor<String>, InitializingBean {
	private String _attributeFieldName;

	public void setAttributeFieldName(@Nonnull final String ldapFieldName) {
		_attributeFieldName = ldapFieldName;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(_attributeFieldName, "Property 'attributeFieldName' is required.");
	}

	@Override
	public String getAttributeFieldName() {
		return _attributeFieldName;
	}

    @Override
    public ImmutableSet<String> getValues(final Attributes attributes) {
        // Duplicate values collapse in the set; the resulting order follows the hash set's
        // iteration and carries no meaning.
        final HashSet<String> result = Sets.newHashSet();
        try {
            LdapUtils.collectAttributeValues(attributes, _attributeFieldName, result,
                String.class);

            return ImmutableSet.copyOf(result);
        } catch (NamingException e) {
            PersonImportService.IMPORT_LOG.error("Failed to extract attribute value", e);
            return ImmutableSet.of();
        }
    }
}
