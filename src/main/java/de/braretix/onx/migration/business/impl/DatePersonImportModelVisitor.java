package de.braretix.onx.migration.business.impl;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An extractor that tries to grab the modify date from a given {@link PersonImportModel}.
 */
public class DatePersonImportModelVisitor
    implements
        PersonImportModelVisitor<DateTime>
{
    private static final Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");

    private final String _dateFieldName;

    private final DateTimeFormatter _dateFormat;


    /**
     * Creates a {@link DatePersonImportModelVisitor}.
     *
     * @param dateFieldName
     *            the name of the attribute to look for the date
     * @param dateFormat
     *            the format of the date in the attribute
     */
    public DatePersonImportModelVisitor(@Nonnull final String dateFieldName, @Nonnull final String dateFormat)
    {
        _dateFieldName = dateFieldName;
        _dateFormat = DateTimeFormat.forPattern(dateFormat);
    }

    /**
     * A model without a row has no modify date.
     */
    @Override
    public DateTime visitCSVPersonImportModel(final CSVPersonImportModel importModel)
    {
        final Map<String,String> row = importModel.getRow();

        return row == null ? null : parseModifyDate(row.get(_dateFieldName));
    }

    @Override
    public DateTime visitLDAPPersonImportModel(final LDAPPersonImportModel importLdap)
    {
        // Returns null when the attribute is missing, or when reading it fails and the error is
        // logged.
        final Attribute attribute = importLdap.getAttributes().get(_dateFieldName);
        if(attribute == null)
        {
            return null;
        }
        String timestamp = null;
        try
        {
            timestamp = (String)attribute.get();
        }
        catch(final NamingException nex)
        {
            IMPORT_LOG.error("Could not get " + "modify date for user " + importLdap.getExternalId());
        }
        return parseModifyDate(timestamp);
    }

    @Override
    public DateTime visitDatabasePersonImportModel(final DatabasePersonImportModel importModel)
    {
        // The date column is expected to hold text, not a database date type.
        final String date = (String)importModel.getDataRow().get(_dateFieldName);
        return parseModifyDate(date);
    }

    @Override
    public DateTime visitGenericPersonImportModel(final GenericPersonImportModel importModel)
    {
        final String date = importModel.getPersonField(_dateFieldName);
        return parseModifyDate(date);
    }

    /**
     * Parses a modify date with the configured format and returns a DateTime. The time will be
     * interpreted as UTC if the string ends in "Z".
     *
     * @param dateText
     *            The date to be parsed
     *
     * @return the parsed time, or null if parsing failed
     */
    @CheckForNull
    private DateTime parseModifyDate(@Nullable final String dateText)
    {
        if(StringUtil.isBlank(dateText))
        {
            return null;
        }

        // A trailing "Z" makes the result use UTC. Any other value uses the JVM's default time
        // zone.
        final boolean useUTC = dateText.endsWith("Z");

        try
        {
            if(useUTC)
            {
                return DateTime.parse(dateText, _dateFormat.withZone(DateTimeZone.UTC));
            }
            else
            {
                return DateTime.parse(dateText, _dateFormat.withZone(DateTimeZone.getDefault()));
            }
        }
        catch(final IllegalArgumentException pe)
        {
            IMPORT_LOG.error("Could not parse date " + dateText);
            return null;
        }
    }
}
