package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface ItemService {
	/**
	 * Reports an unknown id by throwing InvalidIDException. Use getById to test whether an item
	 * exists without catching.
	 */
	@Nonnull
	public <I extends ItemId> Item<? extends I> getByIdNonNull(
			@Nonnull I id) throws InvalidIDException;

	/**
	 * Returns null where getByIdNonNull would throw.
	 */
	@CheckForNull
	public <I extends ItemId> Item<? extends I> getById(
			@Nonnull I id);

	/**
	 * The result map is keyed by the requested ids, typed as I, so callers can look up each input
	 * id directly.
	 */
	@Nonnull
	public <I extends ItemId> ImmutableMap<I, Item<? extends I>> getByIds(
			@Nonnull Iterable<? extends I> ids);

	/**
	 * A root item is an entity or list.
	 * <p>
	 * Content has no root item!
	 * <p>
	 * Entities within any structure of entities and lists have exactly one root item.
	 * If the given item is a root item it is returned.
	 *
	 * @param id
	 *            The id of the item whose root should be found.
	 * @return The root item.
	 */
	@Nonnull
	public Item<?> getRootItem(
			@Nonnull ItemId id) throws InvalidIDException;

	/**
	 * A root item is an entity or list.
	 * <p>
	 * Content has no root item!
	 * <p>
	 * Entities within any structure of entities and lists have exactly one root item.
	 * If the given item is a root item it is returned.
	 *
	 * @param item
	 *            The item whose root should be found.
	 * @return The root item.
	 */
	@Nonnull
	public Item<?> getRootItem(
			@Nonnull Item<?> item) throws InvalidIDException;
}
