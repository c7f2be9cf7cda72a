/*
 * iBATIS type handler for DeleteActionId columns. All conversion is left to the generic long id
 * base class.
 */
package de.braretix.onx.common.deletion.persistence.ibatis;

import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;

/**
 * Stores a {@link DeleteActionId} as its BIGINT id.
 */
public class DeleteActionIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<DeleteActionId> {

	/**
	 * The public no-argument constructor lets iBATIS instantiate the handler by class name.
	 */
	public DeleteActionIdTypeHandlerCallback() {
		super(DeleteActionId.class);
	}
}
