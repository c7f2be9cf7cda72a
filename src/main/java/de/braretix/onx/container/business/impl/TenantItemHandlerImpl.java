/*
 * Builds tenant items directly from their ids, without any lookup.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.container.business.TenantItemHandler;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.TenantItem;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class TenantItemHandlerImpl implements TenantItemHandler {

	@Override
	public Map<TenantId, TenantItem> getByIds(@Nonnull final ImmutableSet<TenantId> tenantIds) {
		// Maps.asMap returns a live view that calls the constructor on every get. Each requested
		// id therefore maps to a fresh TenantItem, and repeated reads build new objects.
		return Maps.asMap(tenantIds, TenantItem::new);
	}
}
