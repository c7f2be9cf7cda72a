package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Loads the items of one id type.
 */
public interface ItemHandler<I extends ItemId, T extends Item<I>> {

	/**
	 * Unknown ids are left out of the result.
	 */
	@Nonnull
	Map<I, T> getByIds(@Nonnull ImmutableSet<I> ids);
}
