/*
 * Maps an LDAP entry to the text of the first value of the attribute whose ID equals the
 * configured name, returning null when no attribute matches.
 */
package de.braretix.onx.migration.business.impl;

import javax.annotation.Nonnull;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.ldap.core.AttributesMapper;

public class SingleAttributeMapper implements AttributesMapper<String> {

	private final String _attributeName;

	public SingleAttributeMapper(@Nonnull final String attributeName) {
		_attributeName = attributeName;
	}

	@Override
	public String mapFromAttributes(final Attributes attrs) throws NamingException {
		final NamingEnumeration<? extends Attribute> enumeration = attrs.getAll();
		while(enumeration.hasMore()) {
			final Attribute attribute = enumeration.next();
			String attributeName = attribute.getID();
			// The ID comparison is case-sensitive, so a directory that returns mail as Mail does
			// not match.
			if(_attributeName.equals(attributeName)) {
				return ObjectUtils.toString(attribute.get());
			}
		}
		return null;
	}
}
