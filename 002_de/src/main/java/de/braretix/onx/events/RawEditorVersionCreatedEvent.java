/*
 * Server event reporting that a raw editor version was created under a parent GlobalId. It carries
 * the editor's ComponentType and an update flag supplied by the caller.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RawEditorVersionCreatedEvent implements ServerEvent {
	private final boolean _update;
	private final GlobalId _parentId;
	private final ComponentType _editorType;

	/**
	 * The arguments come in this order: parent id, editor type, then the flag that isUpdate
	 * returns.
	 */
	public RawEditorVersionCreatedEvent(GlobalId parentId, ComponentType editorType, boolean isUpdate) {
		_parentId = parentId;
		_editorType = editorType;
		_update = isUpdate;
	}

	@Nonnull
	public GlobalId getParentId() {
		return _parentId;
	}

	public boolean isUpdate() {
		return _update;
	}

	@Nonnull
    public ComponentType getEditorType() {
		return _editorType;
    }
}
