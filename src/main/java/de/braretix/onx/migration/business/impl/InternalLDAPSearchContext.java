package de.braretix.onx.migration.business.impl;

import com.google.common.base.Strings;

import de.braretix.onx.migration.business.model.ExternalIdField;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.directory.SearchControls;

import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.filter.Filter;
import org.springframework.ldap.filter.HardcodedFilter;

/**
 * Holds the settings for one LDAP search. withFilter copies everything except the filter, so the
 * template, base DN list and SearchControls instances are shared between the copies.
 */
@ParametersAreNonnullByDefault
public class InternalLDAPSearchContext {

	private final LdapTemplate _ldapTemplate;

	/**
	 * list of the base distinguished names, e.g. "someValue,dc=company,dc=de"
	 */
	private final List<String> _baseDNs;

	/**
	 * Null means the search runs without a filter.
	 */
	@CheckForNull
	private final Filter _filter;

	/**
	 * Search controls used for the LDAP query.
	 */
	private final SearchControls _searchControl;

	/**
	 * page size for paged LDAP queries
	 */
	private final int _pageSize;

	/**
	 * typically "objectGUID" for an active directory. An unique identifier value
	 * that will not change.
	 */
	private final ExternalIdField _externalIdField;

	/**
	 * indicate if paging for the LDAP query shall be supported
	 */
	private final boolean _pagingEnabled;

	public InternalLDAPSearchContext(final LdapTemplate ldapTemplate, final List<String> baseDNs,
		@Nullable final Filter filter, final SearchControls searchControl, final int pageSize,
		final ExternalIdField externalIdField, final boolean pagingEnabled) {
		_ldapTemplate = ldapTemplate;
		_baseDNs = baseDNs;
		_filter = filter;
		_searchControl = searchControl;
		_pageSize = pageSize;
		_externalIdField = externalIdField;
		_pagingEnabled = pagingEnabled;
	}

	/**
	 * Creates a copy of this context with the given filter.
	 *
	 * @param filter the new filter. Nullable
	 */
	@Nonnull
	public InternalLDAPSearchContext withFilter(@Nullable final Filter filter) {
		// The list and SearchControls are passed on, not copied, so changing them also changes
		// this context.
		return new InternalLDAPSearchContext(_ldapTemplate, _baseDNs, filter, _searchControl,
			_pageSize, _externalIdField, _pagingEnabled);
	}

	@Nonnull
	public static InternalLDAPSearchContext createFrom(final LDAPSearchContext searchContext) {
		// A null or empty filter string gives no filter at all, never an empty HardcodedFilter.
		final HardcodedFilter filter = Strings.isNullOrEmpty(searchContext.getFilter()) ? null
			: new HardcodedFilter(searchContext.getFilter());
		// Search scope comes from the source context; the returned attributes are fixed below.
		final SearchControls controls = new SearchControls();
		controls.setSearchScope(searchContext.getSearchScope());
		// return all user attributes ("*")
		// and the operational attributes ("+")
		controls.setReturningAttributes(new String[] { "*", "+" });

		return new InternalLDAPSearchContext(searchContext.getLdapTemplate(),
			searchContext.getBaseDNList(), filter, controls, searchContext.getPageSize(),
			searchContext.getExternalIdField(), searchContext.isPagingEnabled());
	}

	@Nonnull
	public LdapTemplate getLdapTemplate() {
		return _ldapTemplate;
	}

	@Nonnull
	public List<String> getBaseDNs() {
		return _baseDNs;
	}

	/**
	 * @return The filter set on this context. The returned instance should be
	 *         considered immutable.
	 */
	@CheckForNull
	public Filter getFilter() {
		return _filter;
	}

	@Nonnull
	public SearchControls getSearchControl() {
		return _searchControl;
	}

	public int getPageSize() {
		return _pageSize;
	}

	@Nonnull
	public ExternalIdField getExternalIdField() {
		return _externalIdField;
	}

	public boolean isPagingEnabled() {
		return _pagingEnabled;
	}

}
