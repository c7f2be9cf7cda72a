package de.braretix.onx.common.integration.persistence.ibatis;

import de.braretix.onx.common.shared.model.PersonId;

/**
 * Stores a {@link PersonId} as its BIGINT id.
 */
public class PersonIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<PersonId> {

	public PersonIdTypeHandlerCallback() {
		super(PersonId.class);
	}
}
