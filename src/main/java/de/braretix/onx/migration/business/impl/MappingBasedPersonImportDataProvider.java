package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.io.IOException;
import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Base of the data providers whose source attributes are mapped to person fields by a field
 * mapping file (source attribute = person fields, see {@link PropertiesBasedFieldMapping}).
 */
public abstract class MappingBasedPersonImportDataProvider<M extends PersonImportModel<?>>
		implements PersonImportServiceImpl.PersonImportDataProvider<M>,
		PersonImportServiceImpl.WithFieldMappingFile, InitializingBean
{
	private String _fieldsMappingFile;

	private FieldMapping _fieldMapping;

	protected MappingBasedPersonImportDataProvider() throws ImportException
	{
		// nothing to do
	}

	@Override
	public void setFieldsMappingFile(final String fieldsMappingFile)
	{
		_fieldsMappingFile = fieldsMappingFile;
	}

	@Override
	public String getFieldsMappingFile()
	{
		return _fieldsMappingFile;
	}

	@Override
	public void afterPropertiesSet() throws Exception
	{
		Assert.notNull(_fieldsMappingFile, "Property 'fieldsMappingFile' is required.");
	}

	/**
	 * The mapping file is read once, at the first use.
	 */
	@Nonnull
	protected synchronized FieldMapping getFieldMapping() throws ImportException
	{
		if (_fieldMapping == null)
		{
			try
			{
				_fieldMapping = new PropertiesBasedFieldMapping(_fieldsMappingFile);
			}
			catch (final IOException e)
			{
				throw new ImportException("Cannot read field mapping file " + _fieldsMappingFile, e);
			}
		}
		return _fieldMapping;
	}

	@Override
	public Set<String> getImportedFieldNames() throws ImportException
	{
		return getFieldMapping().getJuCoFieldNames();
	}
}
