/*
 * Identifies a temporary drive document by a string key holding a UUID's text form; fromUUID and
 * getUUID convert between the two forms.
 */
package de.braretix.onx.drive.shared.model;

import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.StringItemId;

import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DriveTempId extends StringItemId {
    public DriveTempId() {
    }

    public DriveTempId(String key) {
        super(key);
    }

    @Override
    public ItemType getType() {
        return ItemType.DRIVE_TEMP_DOCUMENT;
    }

    @Override
    public <T> T accept(ItemIdVisitor<T> v) {
        return v.visit(this);
    }

    public UUID getUUID() {
        // UUID.fromString throws IllegalArgumentException if the key is not UUID text, which can
        // happen when the String constructor was given other text.
        return UUID.fromString(getId());
    }

    public static DriveTempId fromUUID(UUID uuid) {
        return new DriveTempId(uuid.toString());
    }
}
