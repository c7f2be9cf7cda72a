/*
 * Declares the persistence operations for links between persons and external ids: a single lookup
 * in each direction, a batch lookup by a list of persons, an insert and a delete. Every operation
 * is scoped to one external system, and IbatisExternalIdentificationDAO implements it.
 */
package de.braretix.onx.integration.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The stored links between persons and their ids in external systems (one per person and system).
 */
@ParametersAreNonnullByDefault
public interface ExternalIdentificationDAO {

    /**
     * Null when no stored link matches both the external id and the system.
     */
    @CheckForNull
    PersonId getPersonId(ExternalPersonId externalPersonId, ExternalSystemId systemId);

    @CheckForNull
    ExternalPersonId getExternalPersonId(PersonId personId, ExternalSystemId systemId);

    @Nonnull
    Map<PersonId, ExternalPersonId> getExternalPersonIds(List<PersonId> personIds, ExternalSystemId systemId);

    void insertExternalIdentification(PersonId personId, ExternalPersonId externalPersonId, ExternalSystemId systemId);

    void removeExternalIdentification(PersonId personId, ExternalSystemId systemId);
}
