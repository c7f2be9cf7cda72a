/*
 * Lets iBatis map tenant ids through the UUID-based base class.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.UUID;

/**
 * Binds a TenantId as its UUID.
 */
public class TenantIdTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<TenantId> {

	public TenantIdTypeHandlerCallback() {
		super(TenantId.class);
	}

	@Override
	protected TenantId createId(final UUID uuid) {
		// Supplies the base class with a way to build a TenantId from a UUID.
		return new TenantId(uuid);
	}
}
