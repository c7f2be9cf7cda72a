/*
 * Type handler for plain java.util.UUID values: both conversion hooks are identity functions, so
 * the value read or written is the UUID itself.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UUIDTypeHandlerCallback extends AbstractUUIDTypeHandlerCallback<UUID> {

    public UUIDTypeHandlerCallback() {
        super(UUID.class);
    }

    @Override
    protected UUID createId(final UUID uuid) {
        return uuid;
    }

    @Override
    protected UUID getUUID(final UUID id) {
        return id;
    }

}
