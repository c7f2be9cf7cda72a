/*
 * Reads an external person ID from a configured field of each imported person and pairs it with
 * the person's internal ID. Where the value comes from depends on the model type: a CSV column,
 * the first value of an LDAP attribute, a database column converted with toString, or a generic
 * person field. Persons without a value are left out of the result.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.migration.business.impl.ExternalIdentificationPersonImportProcessor.ExternalIdImportModel;
import de.braretix.onx.migration.business.impl.ExternalIdentificationPersonImportProcessor.ExternalIdentificationImportDataProvider;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class SimpleFieldExternalIdPersonImportDataProvider<I extends PersonImportModel<?>>
	implements ExternalIdentificationImportDataProvider<I>, InitializingBean
{
	private LDAPExactValueExtractor _valueExtractor;

	private String _fieldname;

	/**
	 * Also creates the LDAP value extractor, so this setter must run before any lookup;
	 * afterPropertiesSet enforces that when this is used as a Spring bean.
	 */
	public void setExternalIdFieldName(@Nonnull final String fieldname)
	{
		_fieldname = fieldname;
		_valueExtractor = new LDAPExactValueExtractor();
		_valueExtractor.setAttributeFieldName(_fieldname);
	}

	@Override
	public void afterPropertiesSet()
		throws Exception
	{
		Assert.notNull(_fieldname, "Property 'fieldname' is required.");
	}

	@Override
	public Iterable<ExternalIdImportModel> getAdditionalImportDataFor(final List<? extends I> importedData)
	{
		// Builds an immutable list in input order, with one entry per person that yielded an ID;
		// an empty input gives an empty list.
		final ImmutableList.Builder<ExternalIdImportModel> builder = ImmutableList.builder();
		for(final PersonImportModel<?> personImportModel : importedData)
		{
			final ExternalIdImportModel externalIdImportModel =
				getAdditionalImportDataFor(personImportModel);
			if(externalIdImportModel != null)
			{
				builder.add(externalIdImportModel);
			}
		}
		return builder.build();
	}

	@CheckForNull
	ExternalIdImportModel getAdditionalImportDataFor(@Nonnull final PersonImportModel<?> personImportModel)
	{
		final String externalId = personImportModel.accept(new PersonImportModelVisitor<String>()
		{
			@Override
			public String visitCSVPersonImportModel(final CSVPersonImportModel importModel)
			{
				return importModel.getRow().get(_fieldname);
			}

			@Override
			public String visitLDAPPersonImportModel(final LDAPPersonImportModel importModel)
			{
				// Only the first extracted value is used; an absent attribute gives null, and the
				// person is skipped.
				return Iterables.getFirst(_valueExtractor.getValues(importModel.getAttributes()),
					null);
			}

			@Override
			public String visitDatabasePersonImportModel(final DatabasePersonImportModel importModel)
			{
				final Object value = importModel.getDataRow().get(_fieldname);
				return value != null ? value.toString() : null;
			}

			@Override
			public String visitGenericPersonImportModel(final GenericPersonImportModel importModel)
			{
				return importModel.getPersonField(_fieldname);
			}
		});

		// A null ID from any branch means no entry. The person ID is read from the model's person,
		// so that person must already be set.
		return externalId != null ? new ExternalIdImportModel(personImportModel.getPerson().getId(),
			new ExternalPersonId(externalId)) : null;
	}
}
