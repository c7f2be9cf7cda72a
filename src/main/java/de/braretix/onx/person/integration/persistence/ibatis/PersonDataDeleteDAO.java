package de.braretix.onx.person.integration.persistence.ibatis;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Deletes the data stored along with a person.
 */
public interface PersonDataDeleteDAO {

	void deleteProfileComponents( @Nonnull PersonId personId );
}
