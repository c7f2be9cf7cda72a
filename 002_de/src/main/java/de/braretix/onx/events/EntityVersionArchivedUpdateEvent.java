package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * {@link UpdateEvent} emitted when an article is moved to the archive.
 *
 */
public class EntityVersionArchivedUpdateEvent extends UpdateEvent<EntityId> {

	/**
	 * Two archive events for the same entity compare equal, as equality uses only class and id.
	 */
	public EntityVersionArchivedUpdateEvent(@Nonnull EntityId entityId) {
		super(entityId);
	}

	@Override
	public <T> T accept(UpdateEventVisitor<T> visitor) {
		return visitor.visitEntityVersionArchived(this);
	}

}
