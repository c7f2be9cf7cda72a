package de.braretix.onx.migration.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * Binds a PersonId as its numeric id (BIGINT) in the import maps.
 */
public class PersonIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<PersonId> {

    public PersonIdTypeHandlerCallback() {
        super(PersonId.class);
    }
}
