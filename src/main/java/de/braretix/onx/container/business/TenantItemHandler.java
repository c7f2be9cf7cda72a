/*
 * Fixes the item loader contract to tenant ids and tenant items.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.TenantItem;

public interface TenantItemHandler extends ItemHandler<TenantId, TenantItem> {
}
