/*
 * Resolves item ids of mixed types to items by sending each type's ids to the handler for that
 * type. A visitor maps each kind of id to the profile, tenant or drive document handler. getByIds
 * groups the ids by type, asks one handler per group and merges the results into one map. The
 * single-id lookups go through getByIds, and getRootItem follows parent ids upward until it
 * reaches an item with no parent.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Streams;

import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.TenantItemHandler;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.drive.business.DriveDocumentItemHandler;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.business.ProfileItemHandler;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("itemService")
public class ItemServiceImpl implements ItemService {

	@Autowired
	private ProfileItemHandler _profileItemHandler;
	@Autowired
	private TenantItemHandler _tenantItemHandler;
	@Autowired
	private DriveDocumentItemHandler _driveDocumentItemHandler;

	/**
	 * Chooses the handler through the id's accept call, which dispatches on the concrete kind of
	 * id. It returns the autowired fields, so it only gives usable handlers after Spring has
	 * injected them.
	 */
	private final ItemIdVisitor<ItemHandler<?, ?>> _handlerVisitor = new ItemIdVisitor<ItemHandler<?, ?>>() {
		@Override
		public ProfileItemHandler visit(final ProfileId profileId) {
			return _profileItemHandler;
		}

		@Override
		public ItemHandler<?, ?> visit(final TenantId tenantId) {
			return _tenantItemHandler;
		}

		@Override
		@Nonnull
		public ItemHandler<?, ?> visit(final DriveDocumentId driveDocumentId) {
			return _driveDocumentItemHandler;
		}
	};

	/**
	 * The cast is unchecked. It holds only while each visitor branch returns the handler whose id
	 * type matches the id passed in.
	 */
	@SuppressWarnings("unchecked")
	@Nonnull
	private <T extends ItemId> ItemHandler<T, ? extends Item<T>> getHandler(@Nonnull final T id) {
		ItemHandler<T, ? extends Item<T>> cast = (ItemHandler<T, ? extends Item<T>>) id.accept(_handlerVisitor);
		return cast;
	}

	@Override
	public Item<?> getByIdNonNull(final ItemId id) throws InvalidIDException {
		return InvalidIDException.check(id, getById(id));
	}

	@Override
	public Item<?> getById(final ItemId id) {
		// Wraps the id in a one-element set. If no handler returns an item for that id, the map
		// lookup returns null.
		return getByIds(ImmutableSet.of(id)).get(id);
	}

	/**
	 * Null ids are filtered out, and the set multimap keeps each id once per type, so duplicate
	 * ids in the input are sent to their handler only once.
	 */
	@Override
	public <I extends ItemId> ImmutableMap<I, Item<? extends I>> getByIds(final Iterable<? extends I> itemIds) {
		// each type has its own handler, so split the ids by type
		ImmutableSetMultimap<ItemType, I> byType =
				Streams.stream(itemIds)
				.filter(Objects::nonNull)
				.collect(ImmutableSetMultimap.toImmutableSetMultimap(ItemId::getType, Function.<I>identity()));

		ImmutableMap.Builder<I, Item<? extends I>> result = ImmutableMap.builder();
		for (Map.Entry<ItemType, Collection<I>> entry : byType.asMap().entrySet()) {
			ImmutableSet<I> ids = ImmutableSet.copyOf(entry.getValue());
			if (!ids.isEmpty()) {
				// Any id in the group can pick the handler, since all ids in a group share one
				// type. The empty check exists only to guard Iterables.get.
				ItemHandler<I, ? extends Item<I>> handler = getHandler(Iterables.get(ids, 0));
				result.putAll(handler.getByIds(ids));
			}
		}
		return result.build();
	}

	@Override
	public Item<?> getRootItem(final ItemId itemId) throws InvalidIDException {
		return getRootItem(getByIdNonNull(itemId));
	}

	@Override
	public Item<?> getRootItem(final Item<?> item) throws InvalidIDException {
		ItemId parentId = item.getParentId();
		// Recurses once per ancestor and loads each parent through getByIdNonNull, so a parent id
		// that resolves to nothing ends the walk with InvalidIDException. An item with no parent
		// is its own root.
		return parentId != null ? getRootItem(parentId) : item;
	}
}
