/*
 * Supplies the import pipeline with exactly one person built from in-memory attributes rather than
 * from a file or directory. The constructor normalizes static and dynamic attributes into one
 * multimap under person. and person.dynamic. keys, adds the blocked flag, copies everything into a
 * GenericPersonImportModel and records the keys as the imported field names. getImportModels then
 * hands out that single prepared model as one chunk, after checking that the import runs for the
 * model's tenant.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class GenericPersonImportDataProvider
        implements
        PersonImportServiceImpl.PersonImportDataProvider<GenericPersonImportModel> {

    private static final Logger LOG = LoggerFactory
            .getLogger(GenericPersonImportDataProvider.class);

    /**
     * Separator joining several values of one dynamic attribute into a single string; it is also
     * passed on as the field's multiValueSeparator so the value can be split again.
     */
    private static final String DELIMITER = "@#@";

    private final GenericPersonImportModel _personImportModel;

    private final Set<String> _processedFieldNames;

    /**
     * Convenience form with no roles, no blocked flag, so no person.blocked entry, and no group
     * membership changes.
     */
    public GenericPersonImportDataProvider(
            final String externalId,
            final TenantId tenantId,
            final Map<String, String> staticAttributes,
            final ListMultimap<String, String> dynamicAttributes) {
        this(externalId, tenantId, staticAttributes, dynamicAttributes,
                ImmutableSet.of(), null,
                ImmutableList.of(), ImmutableList.of());
    }

    public GenericPersonImportDataProvider(
            final String externalId,
            final TenantId tenantId,
            final Map<String, String> staticAttributes,
            final ListMultimap<String, String> dynamicAttributes,
            final ImmutableSet<String> roles,
            @Nullable final Boolean blockUser,
            final List<UserGroupId> addedUserGroupMemberships,
            final List<UserGroupId> removedUserGroupMemberships) {

        // Built locally and fully filled before the model is created, since the model copies its
        // entries only at the end of the constructor.
        final ListMultimap<String, String> personImportData =
                ArrayListMultimap.create();
        addMappedStaticFields(staticAttributes, personImportData,
                "person.");
        addMappedDynamicFields(dynamicAttributes, personImportData,
                "person.dynamic.");

        // Null means the blocked state is not imported at all; otherwise the entry is the text
        // true or false.
        if (blockUser != null) {
            personImportData.put("person.blocked",
                    String.valueOf(blockUser.booleanValue()));
        }

        _personImportModel = new GenericPersonImportModel(externalId, tenantId,
                personImportData, roles, blockUser);

        // This is the multimap's key view, so the reported field names are exactly the keys
        // collected above.
        _processedFieldNames = personImportData.keySet();

        _personImportModel.setAddedUserGroupMemberships(addedUserGroupMemberships);
        _personImportModel.setRemovedUserGroupMemberships(removedUserGroupMemberships);

        // One Properties instance is shared by all dynamic fields, each getting the same separator
        // setting.
        final Properties properties = new Properties();
        properties.setProperty("multiValueSeparator", DELIMITER);
        dynamicAttributes.keySet().forEach(
                key -> _personImportModel.addFieldParameters("person.dynamic." + key, properties));
        mapPersonDataToModel(personImportData);
    }

    @CheckForNull
    private String normalizeValue(@Nullable final String value) {
        return StringUtils.stripToNull(value);
    }

    private void addMappedStaticFields(final Map<String, String> sourceFields,
            final ListMultimap<String, String> destinationFields,
            final String fieldNamePrefix) {

        // Blank values are stored as null entries, so the key is still present and counted as
        // imported.
        sourceFields
                .forEach((key, value) -> destinationFields.put(
                        fieldNamePrefix + key,
                        normalizeValue(value)));
    }

    private void addMappedDynamicFields(
            final ListMultimap<String, String> sourceFields,
            final ListMultimap<String, String> destinationFields,
            final String fieldNamePrefix) {
        // Each dynamic key ends up with one joined value. Values of space a space, empty and b
        // become a@#@b; if all values are blank the joined string is empty and the final normalize
        // turns it into null.
        final Set<String> keySet = sourceFields.keySet();
        keySet.forEach(key -> {
            final List<String> values = sourceFields.get(key);
            final String valueString = values.stream()
                    .map(this::normalizeValue)
                    .filter(Objects::nonNull)
                    .collect(Collectors.joining(DELIMITER));
            destinationFields.put(fieldNamePrefix + key,
                    normalizeValue(valueString));
        });
    }

    private void mapPersonDataToModel(
            final ListMultimap<String, String> personImportData) {
        // Copies every entry into the model's imported values, which are what later steps read.
        personImportData.forEach((key, value) -> _personImportModel
                .getImportedValues().put(key, value));
        // Only the first password entry is used as the plain password; the entry also stays among
        // the imported values.
        final List<String> passwords = personImportData.get("person.password");

        if (!passwords.isEmpty()) {
            _personImportModel.setPlainPassword(passwords.get(0));
        }
    }

    @Override
    public Iterable<List<GenericPersonImportModel>> getImportModels(
            final ImportSettings importSettings,
            final ImportStatistics statistics) throws ImportException {
        // Guards against importing the prepared person into another tenant than the one it was
        // built for.
        if (!importSettings.getTenantId()
                .equals(_personImportModel.getTenantId())) {
            throw new ImportException(
                    "tenantId mismatch. settings: "
                            + importSettings.getTenantId()
                            + ", importModel: "
                            + _personImportModel.getTenantId());
        }
        // Counts the single person once per call.
        statistics.incProcessed(1);
        return ImmutableList
                .of(ImmutableList.of(_personImportModel));
    }

    /**
     * The same keys every time, since the model never changes after construction.
     */
    @Override
    public Set<String> getImportedFieldNames()
            throws ImportException {
        return _processedFieldNames;
    }


    @Override
    public ImportMethod getImportMethod() {
        return ImportMethod.GENERIC;
    }
}
