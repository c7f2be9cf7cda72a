/*
 * Supplies extra import data about group memberships after a batch of LDAP persons has been
 * imported. It maps each imported person's distinguished name, lowercased, to that person's
 * PersonId, then runs the configured LDAP search. For every result entry it turns the member
 * attribute values into PersonIds through that table, and a subclass builds the result object from
 * them. afterPropertiesSet requires both the member extractor and the search context.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.util.Assert;

public abstract class AbstractLDAPMemberGroupImportDataProvider<P> implements
		ImportProcessor.ImportDataProvider<LDAPPersonImportModel, P>, InitializingBean {

	private LDAPValueExtractor<String> _memberValueExtractor;
	private InternalLDAPSearchContext _searchContext;

	public void setMemberValueExtractor(
			@Nonnull final LDAPValueExtractor<String> memberValueExtractor) {
		_memberValueExtractor = memberValueExtractor;
	}

	public void setSearchContext(
			@Nonnull final LDAPSearchContext searchContext) {
		_searchContext = InternalLDAPSearchContext.createFrom(searchContext);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(_memberValueExtractor,
				"Property 'memberValueExtractor' is required.");
		Assert.notNull(_searchContext, "Property 'searchContext' is required.");
	}

	@Override
	public Iterable<P> getAdditionalImportDataFor(
			final List<? extends LDAPPersonImportModel> importedPersons)
					throws ImportException {
		// table which maps a dn to a memberId which then can be used to add
		// members to groups
		final Map<String, PersonId> personMapping = createPersonMapping(
				importedPersons);
		// prepare and fetch membership information from ldap
		PersonImportService.IMPORT_LOG.info("Loading import models: {}", this.getClass().getName());
		// The search pages arrive as one iterator. Wrapping it in a lambda Iterable and
		// concatenating flattens the pages, but the result can be walked only once, because every
		// iteration hands out the same iterator.
		final Iterator<List<P>> ldapSearchContextIterator = LDAPSearchContextIterator
				.getImportModelsFromContext(_searchContext,
						new MembershipAttributeMapper(personMapping));

		return Iterables.concat((Iterable<List<P>>) () -> ldapSearchContextIterator);
	}

	@Nonnull
	protected abstract P mapMembersFromAttributes(
			@Nonnull ImmutableSet<PersonId> memberIds,
			@Nonnull Attributes attributes);

	/**
	 * A new mapper is built for each call to getAdditionalImportDataFor, so each search sees only
	 * the table for that batch.
	 */
	private class MembershipAttributeMapper extends AbstractContextMapper<P> {

		private final Map<String, PersonId> _personMapping;

		MembershipAttributeMapper(
				@Nonnull final Map<String, PersonId> personMapping) {
			_personMapping = personMapping;
		}

		@Override
		protected P doMapFromContext(
				final DirContextOperations contextOperations) {
			final Attributes attrs = contextOperations.getAttributes();
			// Member values are lowercased to match the table keys. Members outside the current
			// batch have no entry and are dropped, so a group listing 5 members of whom 2 were
			// imported yields a set of 2. Matching is exact apart from case, so a DN written with
			// different spacing finds nothing.
			final ImmutableSet<PersonId> memberAsPersonIds = _memberValueExtractor
					.getValues(attrs).stream().map(String::toLowerCase)
					.map(_personMapping::get).filter(Objects::nonNull)
					.collect(ImmutableSet.toImmutableSet());

			return mapMembersFromAttributes(memberAsPersonIds, attrs);
		}

	}

	@Nonnull
	private Map<String, PersonId> createPersonMapping(
			@Nonnull final List<? extends LDAPPersonImportModel> importedPersons) {
		final Map<String, PersonId> personMapping = Maps.newHashMap();
		// If one batch holds the same DN twice, the later person's id replaces the earlier one.
		for (final LDAPPersonImportModel importModel : importedPersons) {
			// keep dn in lowercase, member values are looked up in lowercase
			personMapping.put(importModel.getDN().toString().toLowerCase(),
					importModel.getPerson().getId());
		}
		return personMapping;
	}

}
