/*
 * Builds role assignments from the raw CSV rows of imported persons. For each person the
 * configured extractor reads role names from the stored CSV row, and the result is paired with
 * that person's id in a StaticRoleImportModel. getAdditionalImportDataFor returns one model per
 * input person, in input order, and afterPropertiesSet requires the extractor to be set before
 * use.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.migration.business.impl.StaticRoleImportPostProcessor.StaticRoleImportDataProvider;
import de.braretix.onx.migration.business.impl.StaticRoleImportPostProcessor.StaticRoleImportModel;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;

import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Role Import Data Provider, that reads role information from an {@link CSVPersonImportModel}.
 * Intended to be used with a {@link StaticRoleImportPostProcessor}.
 *
 */
public class CSVRoleImportDataProvider
    implements
        StaticRoleImportDataProvider<CSVPersonImportModel>,
        InitializingBean
{

    /**
     * Decides which cells of a row hold role names and how they are split into a set.
     */
    private CSVMultiValueExtractor<String> _extractor;

    /**
     * Configures the extractor.
     *
     * @param extractor
     *            an extractor to extract the values from a CSV row
     * @spring.required
     */
    public void setCSVMultiValueExtractor(@Nonnull final CSVMultiValueExtractor<String> extractor)
    {
        _extractor = extractor;
    }

    @Override
    public void afterPropertiesSet()
        throws
            Exception
    {
        Assert.notNull(_extractor, "Property 'extractor' is required.");
    }

    /**
     * The result has exactly as many entries as importedPersons, because each person produces one
     * model.
     */
    @Override
    public Iterable<StaticRoleImportModel> getAdditionalImportDataFor(
        final List<? extends CSVPersonImportModel> importedPersons)
    {
        final ImmutableList.Builder<StaticRoleImportModel> result = ImmutableList.builder();
        for(final CSVPersonImportModel personImportModel : importedPersons)
        {
            result.add(getImportedRoleNames(personImportModel));
        }

        return result.build();
    }

    @Nonnull
    private StaticRoleImportModel getImportedRoleNames(@Nonnull final CSVPersonImportModel importedPerson)
    {
        final ImmutableSet<String> roleNames = _extractor.getValues(importedPerson.getRow());
        // The id set holds only this person, so each model assigns the extracted roles to a single
        // person.
        return new StaticRoleImportModel(ImmutableSet.of(importedPerson.getPerson().getId()), roleNames);
    }
}
