/*
 * Derives role assignments for generic imports: each imported model becomes one static role entry
 * linking only that model's person id to the roles it was built with.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class GenericRoleImportDataProvider
        implements StaticRoleImportPostProcessor.StaticRoleImportDataProvider<GenericPersonImportModel> {

    @Override
    public Iterable<StaticRoleImportPostProcessor.StaticRoleImportModel> getAdditionalImportDataFor(
            final List<? extends GenericPersonImportModel> importedData)
            throws ImportException {
        // Produces exactly one entry per input model in the same order; an empty list yields an
        // empty result.
        return importedData.stream()
                .map(data -> new StaticRoleImportPostProcessor.StaticRoleImportModel(
                        ImmutableSet.of(data.getPerson().getId()), data.getRoles()))
                .collect(ImmutableList.toImmutableList());
    }
}
