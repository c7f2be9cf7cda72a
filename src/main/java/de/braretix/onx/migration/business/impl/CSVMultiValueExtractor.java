package de.braretix.onx.migration.business.impl;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.migration.business.PersonImportService;

import java.util.Map;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Extracts multiple values out of a csv column and maps it to desired values.
 *
 */
public class CSVMultiValueExtractor<T> implements InitializingBean {

	private String _csvColumnName;
	private String _csvMultiValueDelimiter = ",";

	private IdMapper<T> _idMapper;

	/**
	 * Sets the name of the column within the csv, which the extractor should target.
	 */
	public void setCsvColumnName(@Nonnull final String csvColumnName) {
		_csvColumnName = csvColumnName;
	}

	/**
	 * Sets the mapper that maps each value of the column to the values to assign.
	 */
	public void setIdMapper(@Nonnull final IdMapper<T> idMapper) {
		_idMapper = idMapper;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(_csvColumnName, "Property 'csvColumnName' is required.");
		Assert.notNull(_idMapper, "Property 'idMapper' is required.");
	}

	/**
	 * Sets the delimiter that is used within a column to separate multiple values. Default: <code>,</code> (comma)
	 */
	public void setCsvMultiValueDelimiter(@Nonnull final String csvMultiValueDelimiter) {
		_csvMultiValueDelimiter = csvMultiValueDelimiter;
	}

	@Nonnull
	public ImmutableSet<T> getValues(@Nonnull final Map<String, String> csvRow) {
		// A missing column or a blank cell yields an empty set and is logged at info level.
		final String multiValues = csvRow.get(_csvColumnName);
		if (StringUtil.isBlank(multiValues)) {
			PersonImportService.IMPORT_LOG.info("No {} values defined. Assigning values not possible.", _csvColumnName);
			return ImmutableSet.of();
		}
		final ImmutableSet.Builder<T> builder = ImmutableSet.builder();
		// The delimiter is a literal string, not a regex. Example: "Sales, ,IT" with the default
		// "," gives "Sales" and "IT". The blank part is trimmed and then dropped.
		final Iterable<String> it = Splitter.on(_csvMultiValueDelimiter).trimResults().omitEmptyStrings().split(multiValues);
		for (final String csvValue : it) {
			// Ids from all values are unioned, and duplicates collapse in the set.
			builder.addAll(_idMapper.getIdsByExternalKeys(csvValue));
		}

		return builder.build();
	}
}
