package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

import org.springframework.util.Assert;

/**
 * Provides roles for users that are loaded during the custom import. It searches for static groups that have the
 * users as a direct group member. Then retrieves the roles from the found groups to map them to the user.
 */

public class LDAPSearchStaticRoleImportDataProvider
		extends AbstractLDAPMemberGroupImportDataProvider<StaticRoleImportPostProcessor.StaticRoleImportModel>
		implements StaticRoleImportPostProcessor.StaticRoleImportDataProvider<LDAPPersonImportModel> {

	private LDAPValueExtractor<String> _roleExtractor;

	public void setRoleExtractor(@Nonnull final LDAPValueExtractor<String> roleExtractor) {
		_roleExtractor = roleExtractor;
	}

	/**
	 * Startup fails here when no role extractor was set. The check runs before the parent's own
	 * checks.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(_roleExtractor, "Property 'ldapTemplate' is required.");
		super.afterPropertiesSet();
	}

	@Override
	protected StaticRoleImportPostProcessor.StaticRoleImportModel mapMembersFromAttributes(
			final ImmutableSet<PersonId> memberAsPersonIds, final Attributes attrs) {
		// Role names are read from the group entry's attributes, so every direct member of that
		// group gets all of its roles.
		final ImmutableSet<String> roleNames = _roleExtractor.getValues(attrs);
		return new StaticRoleImportPostProcessor.StaticRoleImportModel(memberAsPersonIds, roleNames);
	}
}
