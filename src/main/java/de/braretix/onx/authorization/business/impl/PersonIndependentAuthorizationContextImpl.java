/*
 * Decides which item, person and action (or authority) combinations are granted. Each combination
 * gets a boolean expression from the config file for its item's ancestor path. The expressions are
 * then evaluated in repeated passes against a CalculationContext, which loads person roles in
 * batches between passes, until each expression reduces to a constant. Item paths, expressions and
 * authority lookups are memoized in two places: a size-capped shared cache, and per-operation
 * caches keyed by getCacheKey. invalidate empties both.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationKey;
import de.braretix.onx.authorization.business.BaseAuthorizationKey;
import de.braretix.onx.authorization.business.ItemPathHelper;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.ConstExpr;
import de.braretix.onx.common.business.configfile.boolexpr.EvalContext;
import de.braretix.onx.common.business.configfile.boolexpr.EvalException;
import de.braretix.onx.common.business.configfile.boolexpr.VarExpr;
import de.braretix.onx.common.business.configfile.parser.ConfFileNode;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.util.Maps2;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.model.DBPerson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class PersonIndependentAuthorizationContextImpl implements PersonIndependentAuthorizationContext, ItemPathHelper,
		HasAuthorizationCache {

	private static final Logger LOG = LoggerFactory.getLogger(PersonIndependentAuthorizationContextImpl.class);

	private final ItemService _itemService;

	private final RolesService _rolesService;

	private final ConfigFileService _configFileService;

	private final PersonRoleService _personRoleService;

	/**
	 * abstract {@link AuthorizationCache} to allow typed {@link #loadValue()}
	 * methods.
	 */
	private abstract class AuthorizationCache<T> extends ContextCache<T> {
		// construct the {@link ContextCache} on the shared cache of the enclosing context
		AuthorizationCache(@Nonnull final String method, @Nonnull final Object... params) {
			super(_cache, method, params);
		}

	}

	/**
	 * interface to make evaluation types independent
	 */
	private interface EvaluationPlan<K, V> {

		/**
		 * Creates the actual {@link EvalContext} that is used during calculation.
		 */
		@Nonnull
		EvalContext createEvalContext(@Nonnull final CalculationContext calculationContext, @Nonnull final K key);

		/**
		 * Returns a value that completely represents the result for the given {@link ResolveState}. If there's no final
		 * result yet, the optional must be absent.
		 */
		@Nonnull
		Optional<V> getFinalResult(@Nonnull final ResolveState<K> result);

	}

	/**
	 * Shared by every AuthorizationCache instance, keyed by the method name plus parameters that
	 * ContextCache receives, and capped at 1000 entries, beyond which Guava evicts entries.
	 */
	private final Cache<ContextCache<?>, Object> _cache = CacheBuilder.newBuilder().maximumSize(1000).build();

	/**
	 * Holds one AuthorizationContextCache per LoadOperation cache key, so operations whose
	 * getCacheKey is equal share stored values; for a lambda the default key is its class, so
	 * every call from the same lambda site shares one cache.
	 */
	private final Map<Object, AuthorizationContextCache<?, ?>> _caches = Maps.newHashMap();

	@ParametersAreNonnullByDefault
	PersonIndependentAuthorizationContextImpl(final ItemService itemService, final RolesService rolesService,
			final ConfigFileService configFileService, final PersonRoleService personRoleService) {
		_itemService = itemService;
		_rolesService = rolesService;
		_configFileService = configFileService;
		_personRoleService = personRoleService;
	}

	/**
	 * The unchecked cast is only sound if operations with equal cache keys also produce the same
	 * key and value types; getCacheKey is called a second time to store a newly created cache.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <K, V> AuthorizationContextCache<K, V> getCache(final LoadOperation<K, V> operation) {
		final AuthorizationContextCache<K, V> existingCache = (AuthorizationContextCache<K, V>) _caches
				.get(operation.getCacheKey());
		if (existingCache != null) {
			return existingCache;
		}

		final AuthorizationContextCache<K, V> newCache = new AuthorizationContextCache<>(operation);
		_caches.put(operation.getCacheKey(), newCache);
		return newCache;
	}

	@Override
	public <T extends ItemId> ImmutableMap<T, Item<? extends T>> getItemsByIds(final Iterable<? extends T> itemIds) {
		// Returns before touching the cache, so an empty request never creates an item cache
		// entry.
		if (Iterables.isEmpty(itemIds)) {
			return ImmutableMap.of();
		}

		// Going through LoadOperation.optional gives every requested id an Optional, absent when
		// the item service returns nothing for it, so the cached load covers every requested id.
		return Maps2.onlyPresentValues(
				getCache(LoadOperation.<T, Item<? extends T>>optional(_itemService::getByIds)).load(itemIds));
	}

	/**
	 * Builds the full cross product of keys, e.g. 2 items, 3 persons and 1 action give 6 keys;
	 * equal keys collapse in the ImmutableSet before evaluation.
	 */
	@Override
	public <I extends Item<?>, A extends Action> ImmutableSet<AuthorizationKey<I, A>> may(final Iterable<? extends I> items,
			final Iterable<DBPerson> persons, final Iterable<? extends A> actions, final ImmutableSet<? extends Role> defaultRolesForNullUsers) {
		final ImmutableSet.Builder<AuthorizationKey<I, A>> set = ImmutableSet.builder();

		for (final I item : items) {
			for (final DBPerson person : persons) {
				for (final A action : actions) {
					set.add(new AuthorizationKey<>(item, person, defaultRolesForNullUsers, action));
				}
			}
		}

		return may(set.build());
	}

	@Override
	public <I extends Item<?>, A extends Action> ImmutableSet<AuthorizationKey<I, A>> may(
			final Set<AuthorizationKey<I, A>> authorizationKeys) {
		// All item paths are loaded in one batch before any expression is built, so the expression
		// lookups below only read from that map.
		final ImmutableListMultimap<ItemId, Item<?>> itemPaths = getItemPathsForAuthorizationKeys(authorizationKeys);

		final LinkedList<ResolveState<AuthorizationKey<I, A>>> boolExpressions = Lists.newLinkedList();
		for (final AuthorizationKey<I, A> authoriztionKey : authorizationKeys) {
			final ItemId itemId = Identifiables.getIdFromNullable(authoriztionKey.getItem());
			final ImmutableList<Item<?>> itemPath = itemPaths.get(itemId);
			// The expression is cached by item id and action only, so keys that differ only in
			// person or default roles reuse one expression.
			final BoolExpr bexpr = getExpressionCached(itemId, itemPath, authoriztionKey.getAdditional());
			boolExpressions.add(new ResolveState<>(authoriztionKey, bexpr));
		}

		return eval(itemPaths, boolExpressions);
	}

	@Nonnull
	private <K extends BaseAuthorizationKey<?, ?>> ImmutableSet<K> eval(final ImmutableListMultimap<ItemId, Item<?>> itemPaths,
			final LinkedList<ResolveState<K>> boolExpressions) {
		// Under this plan a key is final once its expression has reduced to a ConstExpr, and the
		// constant is its result.
		final ImmutableMap<K, Boolean> result = eval(new EvaluationPlan<K, Boolean>() {
			@Override
			public EvalContext createEvalContext(final CalculationContext calculationContext, final K key) {
				final ImmutableList<Item<?>> itemPath = itemPaths.get(Identifiables.getIdFromNullable(key.getItem()));
				// A new RightContext is created for each key in each pass, bound to the item path
				// of that key's item.
				return new RightContext(calculationContext, key, itemPath);
			}

			@Override
			public Optional<Boolean> getFinalResult(final ResolveState<K> state) {
				final BoolExpr expr = state.getExpr();
				if (expr instanceof ConstExpr) {
					return Optional.of(((ConstExpr) expr).isValue());
				}
				return Optional.absent();
			}
		}, boolExpressions);
		// Drops keys whose constant is FALSE, so only granted keys remain.
		return ImmutableSet.copyOf(Maps.filterValues(result, Predicates.equalTo(Boolean.TRUE)).keySet());
	}

	/**
	 * Mutable pair of a key and its current, partially evaluated expression; _count counts how
	 * often the expression has been replaced, which loopDetection uses to spot a key that never
	 * resolves.
	 */
	private static final class ResolveState<K> {
		private BoolExpr _expr;

		private final K _key;

		private int _count = 0;

		ResolveState(@Nonnull final K key, @Nonnull final BoolExpr expr) {
			_key = key;
			_expr = expr;
		}

		@Nonnull
		public K getKey() {
			return _key;
		}

		@Nonnull
		public BoolExpr getExpr() {
			return _expr;
		}

		/**
		 * Returns the replacement count including this call, e.g. the 101st replacement returns
		 * 101 and makes loopDetection act.
		 */
		public int setExprAndDetectLoop(@Nonnull final BoolExpr expr) {
			_expr = expr;
			return ++_count;
		}

		@Override
		public String toString() {
			return "(" + _key + ":" + _expr + ")";
		}
	}

	/**
	 * Each pass of the outer loop first lets the calculation context load whatever earlier
	 * evaluations asked for, then evaluates every unresolved state once. A state leaves the list
	 * once the plan reports a final result. The loop ends only when every state has produced a
	 * final result.
	 */
	@Nonnull
	private <K, V> ImmutableMap<K, V> eval(final EvaluationPlan<K, V> evaluationPlan,
			final Iterable<ResolveState<K>> boolExpressions) {

		final CalculationContext calculationContext = new CalculationContext(this);
		final ImmutableMap.Builder<K, V> resultMap = ImmutableMap.builder();
		while (!Iterables.isEmpty(boolExpressions)) {
			calculationContext.loadMissingValues();

			final Iterator<ResolveState<K>> it = boolExpressions.iterator();
			while (it.hasNext()) {
				final ResolveState<K> resolveState = it.next();
				final K authorizationKey = resolveState.getKey();

				try {
					final EvalContext evalContext = evaluationPlan.createEvalContext(calculationContext, authorizationKey);
					// Evaluation can return a smaller expression that still refers to values not
					// yet loaded; that remainder is what the next pass evaluates.
					final BoolExpr evalResult = resolveState.getExpr().eval(evalContext);
					// Must run before getFinalResult, because it stores evalResult into the state
					// and getFinalResult reads the expression from the state.
					loopDetection(resolveState, evalResult);
					final Optional<V> result = evaluationPlan.getFinalResult(resolveState);
					if (result.isPresent()) {
						// final result found
						calculationContext.forgetKeys();
						// Removal through the iterator shrinks the list that the outer loop tests
						// for emptiness.
						it.remove();
						resultMap.put(authorizationKey, result.get());
					} else {
						calculationContext.addKeys();
					}
				} catch (final EvalException e) {
					// An evaluation error aborts the whole batch, so no partial results are
					// returned.
					throw new ServiceException(e);
				}
			}
		}

		return resultMap.build();
	}

	/**
	 * Once a state has been replaced more than 100 times, its expression is re-evaluated so that
	 * role variables stay as they are and any other authority variable throws. That rewrite counts
	 * as one more replacement, e.g. 101 becomes 102, so every later pass for the same state
	 * repeats this step.
	 */
	private void loopDetection(final ResolveState<?> resolveState, final BoolExpr evalResult) {
		final int evalLevelCounts = resolveState.setExprAndDetectLoop(evalResult);

		// try to detect a loop
		if (evalLevelCounts > 100) {
			LOG.warn("possible loop detected while resolving {} for {}", evalResult, resolveState.getKey());

			final ImmutableMap<String, AuthorityCreator> allAuthorities = getAllAuthoritiesCached();

			// keep role variables as they are, other authorities are not supported here
			final BoolExpr noRights = evalResult.eval(varExpr -> {
				final Authority authority = AuthorityUtil.valueOf(allAuthorities, varExpr.getVarName());

				if (authority instanceof Role) {
					return varExpr;
				}

				// This UnsupportedOperationException is not an EvalException, so eval does not
				// wrap it and it reaches the caller unchanged.
				throw new UnsupportedOperationException("Don't know how to handle: " + authority.getClass());

			});

			// prevent loop recursion overflow
			resolveState.setExprAndDetectLoop(noRights);
		}
	}

	@Nonnull
	private ImmutableListMultimap<ItemId, Item<?>> getItemPathsForAuthorizationKeys(
			final Iterable<? extends BaseAuthorizationKey<?, ?>> authoriztionKeys) {
		// Each key's item is wrapped as an ItemOrItemIdContainer, so items that are already loaded
		// do not need to be fetched again.
		return getItemPaths(
				Iterables.transform(authoriztionKeys, Functions.compose(ItemOrItemIdContainer.FROM_ITEM, BaseAuthorizationKey.GET_ITEM)));
	}

	/**
	 * Builds, for each known item, the list of that item followed by its ancestors up to the root.
	 * loadedOrNotFound starts with null, so a root's null parent id is never requested.
	 */
	@Nonnull
	private ImmutableListMultimap<ItemOrItemIdContainer, Item<?>> loadItemPathOperation(
			final Set<ItemOrItemIdContainer> keys) {
		final HashSet<ItemId> idsOnly = Sets.newHashSet();
		final HashSet<ItemId> loadedOrNotFound = Sets.newHashSet((ItemId) null);
		final HashMap<ItemId, Item<?>> itemsAndParents = Maps.newHashMap();
		final ItemOrItemIdContainer.Visitor<ItemId> collector = new ItemOrItemIdContainer.Visitor<ItemId>() {
			@Override
			public ItemId visit(final Item<?> item) {
				itemsAndParents.put(item.getId(), item);
				loadedOrNotFound.add(item.getId());
				return item.getId();
			}

			@Override
			public ItemId visit(final ItemId id) {
				idsOnly.add(id);
				return id;
			}
		};
		for (final ItemOrItemIdContainer itemOrId : keys) {
			if (itemOrId != null) {
				// Full items are recorded directly and count as loaded, while bare ids are only
				// queued for loading.
				itemOrId.accept(collector);
			}
		}

		// all currently known parents.
		Set<ItemId> missing = Sets.newHashSet(Iterables.transform(itemsAndParents.values(), Item.GET_PARENT_ID));
		// Missing ids are the parents of all known items plus the bare ids, minus anything already
		// loaded or already attempted.
		missing.addAll(idsOnly);
		missing.removeAll(loadedOrNotFound);
		// Each round fetches one more ancestor level. Ids that are requested but not found still
		// go into loadedOrNotFound, so they are not retried and the loop ends. For example, with C
		// under B, B under A and A at the root: round one loads B, round two loads A, and after
		// that nothing is missing.
		while (!missing.isEmpty()) {
			itemsAndParents.putAll(getItemsByIds(missing));
			loadedOrNotFound.addAll(missing);
			missing = Sets.newHashSet(Iterables.transform(itemsAndParents.values(), Item.GET_PARENT_ID));
			missing.removeAll(loadedOrNotFound);
		}

		final ImmutableListMultimap.Builder<ItemOrItemIdContainer, Item<?>> result = ImmutableListMultimap.builder();
		// Paths are built for every collected item, ancestors included, each ordered from the item
		// upward; the walk stops at the root or at the first parent that was not found.
		for (final Item<?> item : itemsAndParents.values()) {
			// the request item and all its parents
			for (Item<?> currentParentItem = item; currentParentItem != null; currentParentItem = itemsAndParents
					.get(currentParentItem.getParentId())) {
				result.put(new ItemOrItemIdContainer.ItemContainer(item), currentParentItem);
			}
		}
		return result.build();
	}

	@Nonnull
	private ImmutableListMultimap<ItemId, Item<?>> getItemPaths(final Iterable<? extends ItemOrItemIdContainer> itemsOrIds) {

		// An empty request returns an empty multimap without creating the item path cache.
		if (Iterables.isEmpty(itemsOrIds)) {
			return ImmutableListMultimap.of();
		}

		/*
		 * look up cached item paths; the keys may be null
		 */
		final Map<ItemOrItemIdContainer, ImmutableList<Item<?>>> fromCache = this.<ItemOrItemIdContainer, ImmutableList<Item<?>>> getCache(
				keys -> Maps.asMap(keys, loadItemPathOperation(keys)::get)).load(itemsOrIds);

		final ImmutableListMultimap.Builder<ItemId, Item<?>> result = ImmutableListMultimap.builder();
		fromCache.forEach((ItemOrItemIdContainer k, final ImmutableList<Item<?>> v) -> {
			// Null keys stand for keys whose item was null; they get no path entry, so lookups for
			// them yield an empty list.
			if (k != null) {
				result.putAll(k.getId(), v);
			}
		});
		return result.build();
	}

	@Nonnull
	private BoolExpr getExpressionCached(@Nullable final ItemId itemIdAsCacheKey, final ImmutableList<Item<?>> itemPath,
			final Action action) {
		// Cached by item id and action, not by path, so a caller must pass the path that belongs
		// to that id; the expression is simplified once when loaded and stored in simplified form.
		return new AuthorizationCache<BoolExpr>("getExpressionCached", itemIdAsCacheKey, action) {
			@Override
			protected BoolExpr loadValue() {
				return _configFileService.getConfigFile().getAction(buildPath(itemPath, action)).simplify();
			}
		}.load();
	}

	@Nonnull
	private Path buildPath(final ImmutableList<Item<?>> itemPath, final Action action) {
		final Path.Builder path = Path.builder();
		// Paths are ordered from the item upward, so reversing gives root-first order, e.g. [C, B,
		// A] becomes A, B, C followed by the action.
		for (final Item<?> item : itemPath.reverse()) {
			path.add(item);
		}

		return path.buildWithAction(action);
	}

	@ParametersAreNonnullByDefault
	private final class RightContext implements EvalContext {
		private final ImmutableList<Item<?>> _items;

		private final CalculationContext _calculationContext;

		private final BaseAuthorizationKey<?, ?> _key;

		private RightContext(final CalculationContext calculationContext, final BaseAuthorizationKey<?, ?> key,
				final ImmutableList<Item<?>> items) {
			_calculationContext = calculationContext;
			_key = key;
			_items = items;
		}

		@Override
		public BoolExpr eval(final VarExpr varExpr) throws EvalException {
			final Authority authority = getAuthorityCached(varExpr.getVarName());
			if (authority instanceof Role) {
				return hasRole(varExpr, (Role) authority);
			}

			// authorities other than roles are never granted here
			return BoolExpr.FALSE;
		}

		@Nonnull
		private BoolExpr hasRole(final VarExpr varExpr, final Role role) {
			final DBPerson person = _key.getPerson();
			if (person != null && !person.isDeleted()) {
				// For a live person, role lookup goes through the calculation context, which
				// batches loadRoles over all requested person ids and applies the check once the
				// roles are available.
				return _calculationContext.get(role, person.getId(), this::loadRoles, roles -> hasRole(varExpr, role, roles));
			} else {
				// Null or deleted persons are judged only by the key's default roles.
				return hasRole(varExpr, role, _key.getDefaultRolesForNullUsers());
			}
		}

		@Nonnull
		private Map<PersonId, ImmutableSet<PersonRole>> loadRoles(final Set<PersonId> personIds) {
			final ImmutableSetMultimap<PersonId, PersonRole> personRoles = _personRoleService.getPersonRoles(personIds);
			// A single service call covers all requested ids; a person with no roles maps to the
			// empty set that ImmutableSetMultimap.get returns.
			return Maps.asMap(personIds, personRoles::get);
		}

		@Nonnull
		private BoolExpr hasRole(final VarExpr varExpr, final Role role, final Set<? extends Role> userRoles) {
			if (userRoles.contains(role)) {
				return BoolExpr.TRUE;
			}

			// A directly held role always grants. A StaticRole that is not held may still be
			// granted depending on the item, while any other role that is not held is denied.
			if (role instanceof StaticRole) {
				return hasStaticRole(varExpr, (StaticRole) role);
			}

			return BoolExpr.FALSE;
		}

		@Nonnull
		private BoolExpr hasStaticRole(final VarExpr varExpr, final StaticRole role) {
			// Without an item path, the static role is decided for a null item; otherwise it is
			// granted if it holds for the item or any ancestor.
			if (_items.isEmpty()) {
				return _rolesService.boolExpr(_calculationContext, null, _key.getPerson(), role);
			} else {
				final ImmutableSet.Builder<BoolExpr> or = ImmutableSet.builder();
				for (final Item<?> item : _items) {
					final BoolExpr expr = _rolesService.boolExpr(_calculationContext, item, _key.getPerson(), role);
					// Stops at the first item that yields TRUE, e.g. TRUE on the parent skips the
					// grandparent.
					if (BoolExpr.TRUE.equals(expr)) {
						return expr;
					}

					or.add(expr);
				}

				return BoolExpr.or(varExpr.getPos(), or.build());
			}
		}
	}

	/**
	 * Each requested authority becomes a single-variable expression and is resolved by the same
	 * pass loop as actions; the authorities whose keys evaluate to TRUE are returned.
	 */
	@Override
	public <A extends Authority> ImmutableSet<A> hasAuthorities(final Item<?> item, final DBPerson person,
			final ImmutableSet<? extends Role> defaultRolesForNullUser, final Set<A> authorities) {
		final LinkedList<ResolveState<BaseAuthorizationKey<?, A>>> boolExpressions = Lists.newLinkedList();

		final Set<BaseAuthorizationKey<?, A>> keys = Sets.newHashSet();
		for (final A authority : authorities) {
			final BaseAuthorizationKey<?, A> key = new BaseAuthorizationKey<>(item, person, defaultRolesForNullUser,
					authority);
			keys.add(key);
			boolExpressions.add(new ResolveState<>(key, BoolExpr.var(authority)));
		}

		final ImmutableListMultimap<ItemId, Item<?>> itemPaths = getItemPathsForAuthorizationKeys(keys);
		return ImmutableSet.copyOf(Iterables.transform(eval(itemPaths, boolExpressions),
				new Function<BaseAuthorizationKey<?, A>, A>() {
					@Override
					public A apply(final BaseAuthorizationKey<?, A> input) {
						return input != null ? input.getAdditional() : null;
					}
				}));
	}

	@Nonnull
	private Authority getAuthorityCached(final NameAndParam variableName) throws EvalException {
		// Cached per variable name; a failed name lookup surfaces as an EvalException, which the
		// pass loop wraps in a ServiceException.
		return new AuthorizationCache<Authority>("getAuthorityCached", variableName) {
			@Override
			protected Authority loadValue() {
				try {
					return AuthorityUtil.valueOf(getAllAuthoritiesCached(), variableName);
				} catch (final IllegalArgumentException e) {
					throw new EvalException(e);
				}
			}
		}.load();

	}

	@Nonnull
	private ImmutableMap<String, AuthorityCreator> getAllAuthoritiesCached() {
		// The combined map is cached under one key with no parameters; ImmutableMap.Builder.build
		// throws if a person role name equals a static authority name.
		return new AuthorizationCache<ImmutableMap<String, AuthorityCreator>>("getAllAuthoritiesCached") {
			@Override
			protected ImmutableMap<String, AuthorityCreator> loadValue() {
				final ImmutableMap.Builder<String, AuthorityCreator> result = ImmutableMap.builder();
				result.putAll(Maps.uniqueIndex(_configFileService.getConfigFile().getAllPersonRoles(), Role.TO_NAME));
				result.putAll(ConfFileNode.STATIC_ALL_AUTHORITIES);

				return result.build();
			}
		}.load();
	}

	@Override
	public BoolExpr createExpression(final ItemId itemId, final Action action) throws InvalidIDException {
		// ImmutableListMultimap.get returns an empty list for an id with no path, so the
		// expression is then built from the action alone.
		final ImmutableList<Item<?>> path = getItemPaths(ImmutableSet.of(new ItemOrItemIdContainer.ItemIdContainer(itemId))).get(itemId);

		return getExpressionCached(itemId, path, action);
	}

	@Override
	public BoolExpr createExpression(final Item<?> item, final Action action) {
		final ImmutableList<Item<?>> path = getItemPaths(ImmutableSet.of(new ItemOrItemIdContainer.ItemContainer(item))).get(item.getId());

		return getExpressionCached(item.getId(), path, action);
	}

	@Override
	public void invalidate() {
		// Both caches refill lazily on the next request, and item paths, expressions and authority
		// lookups are reloaded from their services.
		_cache.invalidateAll();
		_caches.clear();
	}

}
