/*
 * Reads a person CSV file into one batch of import models. getImportModels picks the file name,
 * using a tenant-specific name when the settings ask for it, and passes it to
 * getImportModelsFromFile. That method detects the charset, takes the configured delimiter or
 * guesses one from the first non-blank line, and parses the file with its first record as the
 * header. Each record then goes through mapToImportModel, which skips blank rows and rows without
 * an external id, copies the mapped columns into a new model and collects it. afterPropertiesSet
 * requires the file name and the external-id column before any import runs.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Streams;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.CSVImportDataProvider;
import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.StringUtils;
import org.mozilla.universalchardet.UniversalDetector;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.util.ResourceUtils;

/**
 * CSV implementation for the {@link CSVImportDataProvider} interface that imports data from CSV
 * import files.
 *
 *
 * @see de.braretix.onx.migration.business.PersonImportService
 * @see CSVImportDataProvider
 * @see ImportDataProvider
 */
@ParametersAreNonnullByDefault
public class CSVPersonImportDataProvider
    extends
        MappingBasedPersonImportDataProvider<CSVPersonImportModel>
        implements
            CSVImportDataProvider,
            InitializingBean
{

    /**
     * Default Strategy for resolving External Id from an CsvRow.
     */
    enum DefaultExternalIdResolver
        implements
            ExternalIdResolver
    {
        /**
         * The only instance; it hands the raw column value back unchanged, so the cell text
         * becomes the external id.
         */
        INSTANCE;

        @Override
        public String resolveExternalId(final String csvExternalId)
        {
            return csvExternalId;
        }
    }


    /**
     * Resolved through Spring ResourceUtils, so it can be a plain path or a location such as one
     * starting with classpath:. For tenant-dependent imports it is the base name that
     * ImportFilenameUtil turns into the tenant's file name.
     */
    private String _csvFilename;

    private String _externalIdColName;

    /**
     * Empty means the delimiter is guessed from each file by guessDelimiter.
     */
    private Optional<Character> _delimiter = Optional.empty();

    /**
     * Receives the value of the external-id column, or null when that column is absent, and its
     * result decides whether a row is skipped.
     */
    private ExternalIdResolver _externalIdResolver = DefaultExternalIdResolver.INSTANCE;


    /**
     * Creates a new {@link CSVPersonImportDataProvider}.
     *
     * @throws ImportException
     *             Spring throws a CheckedException here
     */
    public CSVPersonImportDataProvider() throws ImportException
    {
        // nothing to do
    }


    /**
     * Accepts the value so bean definitions that still set a charset keep wiring, but only logs a
     * warning; the charset used always comes from detectCharset.
     */
    @Deprecated
    public void setCharset(final String charset)
    {
        PersonImportService.IMPORT_LOG
            .warn(
                "Setting the charset manually is deprecated. Remove the call from the application-context. The setting has no effect and the charset will be automatically detected.");
    }


    @Override
    public String getCsvFilename()
    {
        return _csvFilename;
    }


    /**
     * Set the name of the import file
     *
     * @param fileName
     *            Name of the CSV file to import
     * @spring.required
     */
    public void setCsvFilename(final String fileName)
    {
        _csvFilename = fileName;
    }


    /**
     * Set the column name of csv file, where external ids are stored.
     *
     * @param externalIdColName
     *            Name of the column for external ids.
     * @spring.required
     */
    public void setExternalIdColName(final String externalIdColName)
    {
        _externalIdColName = externalIdColName;
    }


    /**
     * Fails bean initialisation when either required property is missing, so getImportModels never
     * runs with a null file name or id column.
     */
    @Override
    public void afterPropertiesSet() throws Exception
    {
        Assert.notNull(_csvFilename, "Property '_csvFilename' is required");
        Assert.notNull(_externalIdColName, "Property '_externalIdColName' is required");
    }


    @Override
    public ImportMethod getImportMethod()
    {
        return ImportMethod.CSV;
    }


    /**
     * A configured delimiter replaces the guessed one for every file this provider reads.
     */
    public void setDelimiter(final char delimiter)
    {
        _delimiter = Optional.of(Character.valueOf(delimiter));
    }


    public void setExternalIdResolver(final ExternalIdResolver externalIdResolver)
    {
        _externalIdResolver = externalIdResolver;
    }


    @Override
    public Iterable<List<CSVPersonImportModel>> getImportModels( final ImportSettings importSettings,
        final ImportStatistics statistics )
        throws ImportException
    {
        final TenantId tenantId = importSettings.getTenantId();
        final String csvFilename;

        // With tenant-dependent imports each tenant reads its own file, whose name is derived from
        // the tenant id and the configured name.
        if( importSettings.isTenantDependentImport() )
        {
            csvFilename = ImportFilenameUtil.getFilenameForTenant( tenantId, getCsvFilename() );
        }
        else
        {
            csvFilename = getCsvFilename();
        }

        return getImportModelsFromFile( csvFilename, tenantId, statistics );
    }


    /**
     * Returns empty only when the detected encoding is unknown to this JVM; if detection finds
     * nothing, US-ASCII is assumed instead of failing. The caller treats empty as nothing to
     * import.
     */
    private Optional<Charset> detectCharset(final String pathToFile)
        throws
            IOException
    {
        final File importFile = ResourceUtils.getFile(pathToFile);
        // The detector reads the file content and yields null when it cannot decide on an
        // encoding.
        final String detectCharset = UniversalDetector.detectCharset(importFile);
        if(detectCharset == null)
        {
            PersonImportService.IMPORT_LOG.warn("Couldn't detect the encoding for the import file. Assume ASCII.");
            return Optional.of(Charsets.US_ASCII);
        }
        if(!Charset.isSupported(detectCharset))
        {
            PersonImportService.IMPORT_LOG.error("The detected encoding '{}' is not supported by this JVM.", detectCharset);
            return Optional.empty();
        }
        final Charset detectedCharset = Charset.forName(detectCharset);
        return Optional.of(detectedCharset);
    }

    /**
     * Wraps the given stream into a {@link BOMInputStream} that skips a leading UTF-8, UTF-16 or
     * UTF-32 byte order mark.
     */
    private BOMInputStream getInputStreamWithoutBOM(final InputStream stream)
        throws
            FileNotFoundException
    {
        return new BOMInputStream(
            stream,
            ByteOrderMark.UTF_8,
            ByteOrderMark.UTF_16BE,
            ByteOrderMark.UTF_16LE,
            ByteOrderMark.UTF_32BE,
            ByteOrderMark.UTF_32LE);
    }

    /**
     * Opens the file on its own stream, skips a byte order mark, and lets the first non-blank line
     * decide: ';' if that line contains one, else ','. For example the header "id;name,mail" gives
     * ';' and "id,name" gives ','. A file holding only blank lines ends in an EOFException, which
     * the caller wraps into an ImportException.
     */
    @SuppressFBWarnings(
            value = "OBL_UNSATISFIED_OBLIGATION_EXCEPTION_EDGE",
            justification = "Auto-Closeable and try-with-resource is no problem." )
    private char guessDelimiter(final String path, final Charset charset)
        throws
            IOException
    {
        try (BOMInputStream importFile = getInputStreamWithoutBOM(new FileInputStream(ResourceUtils.getFile(path))))
        {
            final LineIterator lineIterator = IOUtils.lineIterator(importFile, charset);
            while(lineIterator.hasNext())
            {
                final String currentLine = lineIterator.nextLine();
                if(currentLine.trim().isEmpty())
                {
                    continue;
                }
                if (currentLine.contains(";"))
                {
                    return ';';
                }
                else
                {
                    return ',';
                }
            }
        }
        // Only reached when every line was blank or the file had no lines.
        throw new EOFException("File '" + path + "' appears to be empty or only contain empty lines. Expected at least a header line.");
    }

    /**
     * Returns the entities retrieved from the given {@code csvFilename} file.
     *
     * @param csvFilename
     *            file to import
     * @return a list of all imported persons.
     * @throws ImportException
     *             if an error occurs.
     */
    @Nonnull
    protected Iterable<List<CSVPersonImportModel>> getImportModelsFromFile(
        final String csvFilename, final TenantId tenantId, final ImportStatistics statistics )
        throws
            ImportException
    {
        PersonImportService.IMPORT_LOG.info( "* Starting persons import from import file " + csvFilename );

        final Optional<Charset> charset;
        final char delimiter;
        try
        {
            charset = detectCharset(csvFilename);
            // An unsupported encoding ends the import with no batches and no exception.
            if(!charset.isPresent())
            {
                return Collections.emptyList();
            }
            // The guess is computed before orElse picks a value, so the file is read and must
            // contain a non-blank line even when a delimiter is configured.
            delimiter = _delimiter.orElse(guessDelimiter(csvFilename, charset.get())).charValue();
        }
        catch(IOException e)
        {
            throw new ImportException( "Error occurred while opening " + csvFilename, e );
        }

        PersonImportService.IMPORT_LOG.info(
            "Using delimiter '{}' and charset '{}'.",
            Character.valueOf(delimiter),
            charset.get().displayName(Locale.ENGLISH));

        // withHeader with no names takes the first record as the header; its names become the keys
        // of getHeaderMap used for every row.
        final CSVFormat strategy = CSVFormat.DEFAULT
            .withDelimiter(delimiter)
            .withHeader();

        // The file is opened a second time for parsing; removing the byte order mark keeps it out
        // of the first header name, which would otherwise no longer match a configured column
        // name.
        try (InputStream fileInput = getInputStreamWithoutBOM(ResourceUtils.getURL(csvFilename).openStream());
                InputStreamReader input = new InputStreamReader(fileInput, charset.get());
                CSVParser parser = new CSVParser(input, strategy))
        {

            final FieldMapping fieldMapping = getFieldMapping();
            final List<CSVPersonImportModel> importModels = Lists.newArrayList();
            // mapToImportModel adds each accepted row to the list through this consumer.
            final Consumer<CSVPersonImportModel> consumer = importModels::add;

            for (final CSVRecord rowArray : parser)
            {
                mapToImportModel(consumer, tenantId, statistics, rowArray, parser.getHeaderMap(), fieldMapping);
            }

            // All rows of the file are returned together as a single batch.
            return ImmutableList.of(importModels);
        }
        catch (final IOException e)
        {
            throw new ImportException("Error occurred while opening " + csvFilename, e);
        }
    }


    /**
     * Builds at most one model per record and passes it to the consumer; null records, blank rows
     * and rows without an external id produce nothing.
     */
    private void mapToImportModel(
        final Consumer<CSVPersonImportModel> consumer,
        final TenantId tenantId,
        final ImportStatistics statistics,
        final @Nullable CSVRecord csvRow,
        final Map<String, Integer> headerMap,
        final FieldMapping fieldMapping)
    {
        if (csvRow == null)
        {
            return;
        }

        // A record whose cells are all blank, such as ",,", is ignored without being counted as
        // processed.
        boolean empty = Streams.stream(csvRow.iterator()).allMatch(StringUtils::isBlank);

        if (empty)
        {
            return;
        }

        // The LinkedHashMap keeps the header order, so the stored row lists columns as they appear
        // in the file.
        final Map<String, String> row = new LinkedHashMap<>();
        for (final String headerKey : headerMap.keySet())
        {
            row.put(headerKey, csvRow.get(headerKey));
        }

        // Counted before the external-id check, so processed includes rows that are then skipped
        // for a missing id.
        statistics.incProcessed(1);

        // A missing column gives null here; the default resolver passes it on and the blank check
        // below then skips the row.
        final String externalId = _externalIdResolver.resolveExternalId(row.get(_externalIdColName));
        if(StringUtil.isBlank(externalId))
        {
            final String emailField = fieldMapping.getSourceAttributeNameByJucoField("person.email");
            final String email = row.get(emailField);
            String identifier = "Record " + csvRow.getRecordNumber();
            if(email != null)
            {
                identifier += ": " + email;
            }
            statistics.incSkipped(ImportStatistics.ImportErrorType.MISSING_EXTERNAL_ID, identifier);
            PersonImportService.IMPORT_LOG.warn("No external id specified. Skipping this person.");
            return;
        }

        final CSVPersonImportModel per = new CSVPersonImportModel(new DBPerson(), externalId, tenantId);

        per.setRow(row);

        // Each mapped source column is copied in; blank cells become null through stripToNull, and
        // one column may feed several target fields. A RuntimeException for one column only skips
        // that column and keeps the rest of the person.
        for (final String attributeName : fieldMapping.getSourceAttributeNames())
        {
            try
            {
                final String value = StringUtils.stripToNull(per.getRow().get(attributeName));
                for (final String juCoFieldName : fieldMapping.getJuCoField(attributeName))
                {
                    per.getImportedValues().put(juCoFieldName, value);
                    per.addFieldParameters(juCoFieldName, fieldMapping.getAttributeParameters(attributeName));
                    // The password value is also stored as the plain password on the model.
                    if (juCoFieldName.equals("person.password"))
                    {
                        per.setPlainPassword(value);
                    }
                }
            }
            catch (final RuntimeException e)
            {
                PersonImportService.IMPORT_LOG.error("Could not get attribute with name " + attributeName
                    + ". Skipping this attribute.", e);
            }
        }

        // Only rows with a non-blank external id reach this point.
        consumer.accept(per);
    }
}
