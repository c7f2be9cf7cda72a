/*
 * Declares the service side of person ids in external systems: lookups in both directions, a batch
 * lookup that returns a map, and setting or removing the link for one person and one system.
 */
package de.braretix.onx.integration.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The ids external systems use for the program's persons.
 */
@ParametersAreNonnullByDefault
public interface PersonExternalIdService {

    /**
     * Null when the person has no id in that external system.
     */
    @CheckForNull
    ExternalPersonId getExternalPersonId(PersonId personId, ExternalSystemId systemId);

    @Nonnull
    Map<PersonId, ExternalPersonId> getExternalPersonIds(List<PersonId> personIds, ExternalSystemId systemId);

    @CheckForNull
    PersonId getPersonId(ExternalPersonId externalPersonId, ExternalSystemId systemId);

    /**
     * Links the person to the external id in that system, with overwriteExisting passed through as
     * the caller gives it.
     */
    void setExternalPersonId(PersonId personId, ExternalPersonId externalPersonId, ExternalSystemId externalSystemId,
            boolean overwriteExisting);

    void removeExternalPersonId(PersonId personId, ExternalSystemId externalSystemId);
}
