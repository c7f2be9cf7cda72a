/*
 * Builds a mapping from source attributes to target fields out of properties. A plain key lists
 * its target fields separated by commas. A key ending in .parameter holds comma-separated
 * name=value options for the attribute named by the rest of the key. The constructor parses
 * everything up front into two maps that the lookup methods only read. For example, mail=email,
 * altMail maps mail to two fields, and mail.parameter=lowercase=true gives mail the parameter
 * lowercase=true.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.migration.business.FieldMapping;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

/**
 * Implementation of FieldMapping based on a properties file.
 */
@ParametersAreNonnullByDefault
public class PropertiesBasedFieldMapping implements FieldMapping
{
	private static final Logger LOG = LoggerFactory.getLogger(PropertiesBasedFieldMapping.class);
	private static final String PARAMETER_SUFFIX = ".parameter";
	private static final Splitter VALUE_SPLITTER = Splitter.on(',').omitEmptyStrings().trimResults();

	protected Multimap<String, String> _fieldMapping = HashMultimap.create();
	protected Map<String, Properties> _fieldParameter = new HashMap<>();

	public PropertiesBasedFieldMapping(final Properties fieldMapping)
	{
		for(final String name : fieldMapping.stringPropertyNames())
		{
			if(name.endsWith(PARAMETER_SUFFIX))
			{
				final String parameterDefinitions = fieldMapping.getProperty(name);
				if(parameterDefinitions != null) {
					final Properties parameters = new Properties();
					// Each comma-separated piece is loaded as one properties line into the same
					// Properties, so a later piece with the same name overwrites an earlier one,
					// and a parameter value cannot contain a comma.
					VALUE_SPLITTER.split(parameterDefinitions).forEach(parameterDefinition -> loadPropertiesFromString(parameters,parameterDefinition));

					_fieldParameter.put(StringUtils.removeEnd(name, PARAMETER_SUFFIX), parameters);
				}
			}
			else
			{
				final String fieldValuesDefinition = fieldMapping.getProperty(name);
				// Pieces are trimmed and empty ones dropped, so a key with an empty value adds
				// nothing and does not appear in getSourceAttributeNames. HashMultimap keeps a
				// field repeated under the same key only once.
				_fieldMapping.putAll(name,
					fieldValuesDefinition != null ? VALUE_SPLITTER.split(fieldValuesDefinition) : ImmutableSet.of());
			}
		}
	}

	public PropertiesBasedFieldMapping(final String fieldsMappingFile)
		throws IOException
	{
		this(loadPropertiesFromFile(fieldsMappingFile));
	}

	private static void loadPropertiesFromString(final Properties properties, final String input) {
		try
		{
			properties.load(new StringReader(input));
		}
		catch(final IOException ignored)
		{
			LOG.error("Error loading properties from input \"{}\"", input);
		}
	}

	@Nonnull
	private static Properties loadPropertiesFromFile(final String fieldsMappingFile)
		throws IOException
	{
		InputStreamReader reader = null;
		InputStream in = null;
		try
		{
			final Properties fieldMapping = new Properties();
			in = ResourceUtils.getURL(fieldsMappingFile).openStream();
			reader = new InputStreamReader(in, Charsets.UTF_8);
			// Read through a UTF-8 reader rather than the raw stream, so characters outside
			// Latin-1 in the file are kept.
			fieldMapping.load(reader);
			return fieldMapping;
		}
		finally
		{
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(in);
		}
	}

	@Override
	public Set<String> getSourceAttributeNames()
	{
		return _fieldMapping.keySet();
	}

	@Override
	public Iterable<String> getJuCoField(final String sourceAttributeName)
	{
		return _fieldMapping.get(sourceAttributeName);
	}

	@Override
	public ImmutableSet<String> getJuCoFieldNames()
	{
		return ImmutableSet.copyOf(_fieldMapping.values());
	}

	@Override
	public Properties getAttributeParameters(final String sourceAttributeName) {
		// Null for attributes without a .parameter entry.
		return _fieldParameter.get(sourceAttributeName);
	}

	@Override
	public String getSourceAttributeNameByJucoField(final String jucoFieldName)
	{
		// The inverse is rebuilt on every call. If several source attributes map to the same
		// field, which one is returned is unspecified; null is returned when none does.
		final Multimap<String, String> invertedMultimap = Multimaps.invertFrom(_fieldMapping,
			HashMultimap.create());
		return Iterables.getFirst(invertedMultimap.get(jucoFieldName), null);
	}
}
