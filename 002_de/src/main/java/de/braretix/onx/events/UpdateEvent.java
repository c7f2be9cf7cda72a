/*
 * Base for visitor-dispatched update events. Each event holds one item id, and each subclass picks
 * its visitor method in accept.
 */
package de.braretix.onx.events;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

public abstract class UpdateEvent<I extends ItemId> {
    private final I _itemId;

    public UpdateEvent(@Nonnull I itemId) {
        _itemId = itemId;
    }

    @Nonnull
    public I getItemId() {
        return _itemId;
    }

    @Nonnull
    public abstract <T> T accept(@Nonnull UpdateEventVisitor<T> visitor);

    @Override
    public final boolean equals(Object obj) {
        // Equality needs the exact runtime class and an equal id, so an EntityUpdateEvent and an
        // EntityNameUpdateEvent for one entity differ; the final modifier keeps subclasses from
        // changing this.
        return this == obj || (obj != null && Objects.equal(getClass(), obj.getClass()) && Objects.equal(_itemId, ((UpdateEvent<?>) obj)._itemId));
    }

    @Override
    public final int hashCode() {
        // Hashes the class and the id together, matching equals.
        return Objects.hashCode(getClass(), _itemId);
    }

    @Override
    public final String toString() {
        return MoreObjects.toStringHelper(this).add("itemId", _itemId).toString();
    }

}
