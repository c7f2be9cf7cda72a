/*
 * Identifies a drive share by a UUID. It reports its item type as SHARE and sends itself to the
 * matching ItemIdVisitor overload through accept.
 */
package de.braretix.onx.drive.shared.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DriveShareId extends AbstractUUIDBasedItemId {

    private static final long serialVersionUID = 1L;

    @Deprecated
    public DriveShareId() {
    }

    public DriveShareId(UUID shareId) {
        super(shareId);
    }

    @Nonnull
    public static DriveShareId random() {
        // UUID.randomUUID gives a new random version 4 UUID, so each call yields a distinct share
        // id for all practical purposes.
        return new DriveShareId(UUID.randomUUID());
    }

    @Override
    public ItemType getType() {
        return ItemType.SHARE;
    }

    @Override
    public <T> T accept(ItemIdVisitor<T> v) {
        return v.visit(this);
    }
}
