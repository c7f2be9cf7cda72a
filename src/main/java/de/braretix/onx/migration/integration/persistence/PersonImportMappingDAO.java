/*
 * Declares storage for the link between an internal person id and an external id string, recorded
 * with the time of the last imported changes and the import method, and optionally a tenant.
 * Lookups run in both directions, for one id or in bulk. Listings cover every mapping, the
 * mappings older than a number of days, or those of one import method.
 */
package de.braretix.onx.migration.integration.persistence;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportMethod;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonImportMappingDAO {
    void insertIdMapping(PersonId internalId, String externalId, Date lastImportedChanges, ImportMethod importMethod);

    void insertIdMapping(PersonId internalId, String externalId, Date lastImportedChanges, ImportMethod importMethod, TenantId tenantId);

    /**
     * Callers that give no import method are recorded as ImportMethod.UNKNOWN through the
     * four-argument overload, so every stored mapping still carries a method.
     */
    @Deprecated
    default void insertIdMapping(PersonId internalId, String externalId, Date lastImportedChanges) {
        insertIdMapping(internalId, externalId, lastImportedChanges, ImportMethod.UNKNOWN);
    }

    void removeIdMapping(PersonId internalId);

    void removeIdMapping(String externalId);

    /**
     * Only this lookup declares ServiceException; the result is null when the person has no
     * mapping.
     */
    @CheckForNull
    String getExternalId(PersonId internalId) throws ServiceException;

    /**
     * Null means the external id has no mapping; callers must check before use.
     */
    @CheckForNull
    PersonId getInternalId(String externalId);

    @CheckForNull
    PersonId getInternalId(String externalId, TenantId tenantId);

    @Nonnull
    Map<String, PersonId> getInternalIds(Iterable<String> externalIds);

    @CheckForNull
    Date getImportDate(PersonId personId);

    @Nonnull
    ImmutableMap<PersonId, String> getExternalIds(Set<PersonId> personIds);

    @Nonnull
    Map<String, PersonId> getAllMappings();

    Map<String, PersonId> getAllMappingsOlderThan(int days);

    /**
     * @param importMethod searched import method
     * @return A map of all mappings from external IDs to internal IDs with importMethod the searched one
     */
    @Nonnull
    Map<String, PersonId> getAllMappingsForImportMethod(final ImportMethod importMethod);
}
