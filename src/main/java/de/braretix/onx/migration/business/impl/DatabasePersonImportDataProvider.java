/*
 * Loads person rows from the database through PersonImportDAO and maps them to import models
 * returned as one batch. Each row is a map from column name to value; getImportModels counts all
 * rows as processed, maps each through mapToImportModel and drops rows that yield no model.
 * mapToImportModel skips rows whose external-id column is null and otherwise copies the mapped
 * columns into a new model. afterPropertiesSet checks the external-id column and then the
 * superclass requirements.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * Database implementation of {@link MappingBasedPersonImportDataProvider} that imports
 * data from a database.
 *
 *
 * @see de.braretix.onx.migration.business.PersonImportService
 * @see DatabasePersonImportDataProvider
 * @see ImportDataProvider
 */
@ParametersAreNonnullByDefault
public class DatabasePersonImportDataProvider
    extends
        MappingBasedPersonImportDataProvider<DatabasePersonImportModel>
{
    protected final PersonImportDAO _personImportDAO;

    /**
     * Column whose value becomes the external id; rows where it is null are skipped.
     */
    private String _externalIdColName;


    /**
     * Creates a new {@link DatabasePersonImportDataProvider}.
     *
     * @throws ImportException
     *             Spring throws a CheckedException here
     */
    @Autowired
    public DatabasePersonImportDataProvider( final PersonImportDAO personImportDAO )
        throws
            ImportException
    {
        _personImportDAO = personImportDAO;
    }


    /**
     * Set the name of the column with external IDs
     *
     * @param externalIdColName
     *            Name of the external ID column in the database
     * @spring.required
     */
    public void setExternalIdColName(final String externalIdColName)
    {
        _externalIdColName = externalIdColName;
    }


    @Override
    public void afterPropertiesSet()
        throws
            Exception
    {
        Assert.notNull(_externalIdColName, "Property 'externalIdColName' is required.");
        // The superclass properties are checked as well, so both sets of requirements must hold.
        super.afterPropertiesSet();
    }


    @Override
    public ImportMethod getImportMethod()
    {
        return ImportMethod.DATABASE;
    }


    @Override
    public Iterable<List<DatabasePersonImportModel>> getImportModels( final ImportSettings importSettings,
        final ImportStatistics statistics )
        throws
            ImportException
    {
        final TenantId tenantId = importSettings.getTenantId();
        // The DAO returns all rows at once and they are mapped in memory.
        final List<Map<String, Object>> users = _personImportDAO.getImportModels();

        // Every fetched row is counted up front, including rows later skipped or failing to map.
        statistics.incProcessed( users.size() );

        // Skipped rows give null, and an ImportException is logged and also turned into null; the
        // filter below removes both, so only mapped persons remain.
        final List<DatabasePersonImportModel> importModels = users.stream()
            .map( user -> {
                try
                {
                    return mapToImportModel( user, tenantId, statistics );
                }
                catch( final ImportException e )
                {
                    PersonImportService.IMPORT_LOG.error( "Error mapping import result to ImportModel for external id: "
                        + user.get( _externalIdColName ) );
                    return null;
                }
            } )
            .filter( Objects::nonNull )
            .collect( Collectors.toList() );

        // All mapped rows are returned together as a single batch.
        return ImmutableList.of( importModels );
    }


    /**
     * Returns null only when the external-id column holds null; an empty string still produces a
     * model.
     */
    @CheckForNull
    protected DatabasePersonImportModel mapToImportModel( final Map<String, Object> row, final TenantId tenantId,
        final ImportStatistics statistics )
        throws
            ImportException
    {
        final FieldMapping fieldMapping = getFieldMapping();
        final Object externalId = row.get( _externalIdColName );
        // This is the source column mapped to the e-mail field, not the address; the address is
        // read from the row only for the skip entry.
        final String email = fieldMapping.getSourceAttributeNameByJucoField( "person.email" );

        if( externalId == null )
        {
            PersonImportService.IMPORT_LOG.warn( "No external id specified. Skipping this person." );
            statistics.incSkipped( ImportStatistics.ImportErrorType.MISSING_EXTERNAL_ID,
                (String)row.get( email ) );
            return null;
        }

        // toString turns non-text ids into text, e.g. the number 42 into "42"; the full row is
        // kept on the model.
        final DatabasePersonImportModel per = new DatabasePersonImportModel( new DBPerson(), externalId.toString(),
            tenantId, row );

        for( final String attributeName : fieldMapping.getSourceAttributeNames() )
        {
            try
            {
                // Values keep their database type here, unlike the CSV provider, which strips them
                // to trimmed strings.
                final Object value = row.get( attributeName );
                for( final String juCoFieldName : fieldMapping.getJuCoField( attributeName ) )
                {
                    per.getImportedValues().put( juCoFieldName, value );
                    per.addFieldParameters( juCoFieldName, fieldMapping.getAttributeParameters( attributeName ) );
                    // Only the password is trimmed; a non-String value makes the cast throw a
                    // ClassCastException, caught below, after the raw value has already been put
                    // into the imported values.
                    if( juCoFieldName.equals( "person.password" ) )
                    {
                        // converting to String, as this makes assumptions about the columns'
                        // type
                        per.setPlainPassword( StringUtils.stripToNull( (String)value ) );
                    }
                }
            }
            catch( final RuntimeException e )
            {
                PersonImportService.IMPORT_LOG.error( "Could not get attribute with name " + attributeName
                    + ". Skipping this attribute.", e );
            }
        }
        // Every model returned here has an external id.
        return per;
    }
}
