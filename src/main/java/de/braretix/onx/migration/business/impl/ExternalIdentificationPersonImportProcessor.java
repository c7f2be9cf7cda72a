/*
 * Writes external person ids for one external system onto the persons of an imported chunk, after
 * the import itself has run. The configured data provider turns the chunk into pairs of person id
 * and external id, which are gathered into a map and applied through the external id service. In
 * exclusive mode, which is the default, a person in the chunk without a pair loses its id for this
 * system, so the chunk decides the full set of ids for that system.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.business.PersonExternalIdService;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class ExternalIdentificationPersonImportProcessor<I extends PersonImportModel<?>>
        implements
        ImportPostProcessor<I>, InitializingBean {

    /**
     * When false, persons missing from the provider's data keep whatever id they had for this
     * system.
     */
    private boolean _exclusive = true;

    private ExternalSystemId _systemId;

    private ExternalIdentificationImportDataProvider<I> _importDataProvider;

    private final PersonExternalIdService _personExternalIdService;

    @Autowired
    public ExternalIdentificationPersonImportProcessor(
            @Nonnull final PersonExternalIdService personExternalIdService) {
        _personExternalIdService = personExternalIdService;
    }

    public void setExclusive(final boolean exclusive) {
        _exclusive = exclusive;
    }

    /**
     * The raw string is wrapped at once; afterPropertiesSet then requires that this setter was
     * called.
     */
    public void setExternalSystemId(@Nonnull final String systemId) {
        _systemId = new ExternalSystemId(systemId);
    }

    public void setImportDataProvider(
            @Nonnull final ExternalIdentificationImportDataProvider<I> importDataProvider) {
        _importDataProvider = importDataProvider;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(_importDataProvider,
                "Property 'importDataProvider' is required.");
        Assert.notNull(_systemId, "Property 'systemId' is required.");
    }

    /**
     * Provider contract fixed to produce ExternalIdImportModel entries for a list of imported
     * models.
     */
    public interface ExternalIdentificationImportDataProvider<J extends PersonImportModel<?>>
            extends ImportProcessor.ImportDataProvider<J, ExternalIdImportModel> {
    }

    /**
     * One person-to-external-id pair; its fields are read directly by the enclosing processor.
     */
    public static class ExternalIdImportModel {

        private final PersonId _personId;

        private final ExternalPersonId _externalId;

        public ExternalIdImportModel(@Nonnull final PersonId personId,
                @Nonnull final ExternalPersonId externalId) {

            _personId = personId;
            _externalId = externalId;
        }

    }

    @Override
    public void process(final List<? extends I> importModels,
            final ImportUpdateEventCollector importUpdateEventCollector) {
        // A set, so a person appearing in several models is handled once.
        final Set<PersonId> importedPersonIds = importModels.stream()
                .map(PersonImportModel.TO_PERSON_ID)
                .collect(Collectors.toSet());

        // ImmutableMap's builder rejects a repeated key at build(), so two pairs for the same
        // person end in an IllegalArgumentException that is not caught here.
        final ImmutableMap.Builder<PersonId, ExternalPersonId> builder =
                ImmutableMap.builder();
        try {
            for (final ExternalIdImportModel externalIdImportModel : _importDataProvider
                    .getAdditionalImportDataFor(importModels)) {
                builder.put(externalIdImportModel._personId,
                        externalIdImportModel._externalId);
            }
            final ImmutableMap<PersonId, ExternalPersonId> importedExternalIds =
                    builder.build();

            // Only persons of this chunk are touched; pairs for other persons are ignored. With
            // models A and B and only A→x returned, A gets x and, in exclusive mode, B loses its
            // id.
            for (final PersonId personId : importedPersonIds) {
                final ExternalPersonId externalPersonId =
                        importedExternalIds.get(personId);
                if (externalPersonId != null) {
                    _personExternalIdService.setExternalPersonId(personId,
                            externalPersonId, _systemId, true);
                } else if (_exclusive) {
                    _personExternalIdService.removeExternalPersonId(personId,
                            _systemId);
                }
            }
        } catch (final ImportException e) {
            PersonImportService.IMPORT_LOG.error(
                    "Error occurred during import of external ids. Import aborted for this chunk.",
                    e);
        }

    }
}
