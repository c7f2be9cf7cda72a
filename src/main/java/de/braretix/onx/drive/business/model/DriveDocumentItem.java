/*
 * Wraps a DriveDocumentId as a container Item with no parent, so the document can be handled and
 * visited like other items. Equality is not overridden, so two wrappers of the same id are
 * distinct objects.
 */
package de.braretix.onx.drive.business.model;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DriveDocumentItem implements Item<DriveDocumentId> {

	private final DriveDocumentId _id;

	public DriveDocumentItem(final DriveDocumentId id) {
		super();
		this._id = id;
	}

	@Override
	public ItemId getParentId() {
		return null;
	}

	@Override
	public DriveDocumentId getId() {
		return this._id;
	}

	@Override
	public <T> T accept(final ItemVisitor<T> v) {
		return v.visit(this);
	}

	@Override
	public String toString() {
		return this.getId().asString();
	}
}
