package de.braretix.onx.common.business;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import de.braretix.common.concurent.CollectedBooleanFuture;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Read-through cache over memcached. Values are looked up by CacheKey and loaded through a
 * callback on a miss.
 */
@Service
@ParametersAreNonnullByDefault
public class CacheHelper {
  
  private static final Logger LOG = LoggerFactory.getLogger(CacheHelper.class);

  @Autowired
  private MemcachedClientCache _cache;

  /**
   * Gets value for a key from the cache. When the key is not fount the value is searched in the DB and cached.
   * 
   * @param <D> the data typ of the value
   * @param key the key for witch the value should be found.
   * @param callback used to get the value when the value is not found in the cache.
   * @return the value that is stored with the given key.
   */
  public <D> D getFromCache(final CacheKey key, final CacheMissHandler<D> callback) {
    return getFromCache(key, CacheClient.DEFAULT_LIFETIME, callback);
  }

  /**
   * Gets value for a key from the cache. When the key is not fount the value is searched in the DB and cached.
   * 
   * @param <D> the data typ of the value
   * @param key the cache key for witch the value should be found.
   * @param expires the expires length in seconds.
   * @param callback used to get the value when the value is not found in the cache.
   * @return the value that is stored with the given key.
   */
  public <D> D getFromCache(final CacheKey key, final long expires, final CacheMissHandler<D> callback) {
    // A null from the cache counts as a miss. So a callback that yields null is asked again on
    // every call.
    D data = _cache.get(key.getCacheName(), key.getKey());
    if (data == null) {
      data = callback.handleCacheMiss();
      _cache.add(key.getCacheName(), key.getKey(), data, expires);
    }
    return data;
  }

  public interface GetByIdsInterface<I, D> {
    
    /**
     * The local cache key for the given id.
     */
    CacheKey cacheKey(I id);

    /**
     * a method to find a value for a set of ids from the database. 
     * @param ids the ids for witch we should get the values.
     * @return a map with id as key, and value if existent as value.
     */
    Map<I, D> ibatisGetByIds(Set<I> ids);
  }

  /**
   * Returns one element per input id, in input order and including duplicates. Null ids and ids
   * with no value give null at their position.
   */
  @Nonnull
  public <I, D> List<D> getByIdsList(final Collection<I> ids, final GetByIdsInterface<I, D> callback) {
    Map<I, D> map = getByIdsMap(ids, callback);
    List<D> result = new ArrayList<>();
    for (I id : ids) {
      if (id == null) {
        result.add(null);
      } else {
        result.add(map.get(id));
      }
    }
    return result;
  }

  /**
   * Gets values for a set of keys from the cache. When an id is not fount the value is searched in the DB and cached.
   * 
   * @param <I> the idtype
   * @param <D> the datatype in the cache and DB
   * @param ids a set of ids that identify entries in the DB
   * @param callback used to get the values when the values are not found in the cache.
   * @return a map with the ids as keys for values found in the cache/DB.
   */
  @Nonnull
  public <I, D> Map<I, D> getByIdsMap(final Iterable<? extends I> ids, final GetByIdsInterface<I, D> callback) {
    // Null ids are skipped. All keys must share one CacheName, otherwise IllegalStateException,
    // because the lookup is a single bulk get against one cache.
    final HashSet<I> idsLeft = Sets.newHashSet();
    final Map<String, I> cacheKeyToIdMap = Maps.newHashMap();
    CacheName cache = null;
    for (final I id : ids) {
      if (id == null) {
        continue;
      }
      idsLeft.add(id);
      final CacheKey cacheKey = callback.cacheKey(id);
      // If two ids produce the same key string, the later id wins the mapping.
      cacheKeyToIdMap.put(cacheKey.getKey(), id);
      if (cache == null) {
        cache = cacheKey.getCacheName();
      } else if (! cache.equals(cacheKey.getCacheName())) {
        throw new IllegalStateException();
      }
    }
    return getByIdsMapInternal(idsLeft, cache, cacheKeyToIdMap, callback);
  }

  @Nonnull
  private <I, D> Map<I, D> getByIdsMapInternal(
                                               final HashSet<I> idsLeft,
                                               final CacheName cache,
                                               final Map<String, I> cacheKeyToIdMap,
                                               final GetByIdsInterface<I, D> callback) {
    // Also keeps the null cache name from an empty input away from getBulk.
    if (idsLeft.isEmpty()) {
      return ImmutableMap.of();
    }
    
    final Map<String, D> memCacheItems = _cache.getBulk(cache, cacheKeyToIdMap.keySet());
    
    final Map<I, D> result = new HashMap<>();
    
    //check which items are in the cache
    for (final Entry<String, D> memcacheEntry : memCacheItems.entrySet()) {
      final String cacheKey = memcacheEntry.getKey();
      final I id = cacheKeyToIdMap.get(cacheKey);
      // Only keys that map back to a requested id are used; other entries returned by getBulk are
      // ignored.
      if (id != null || cacheKeyToIdMap.containsKey(null)) {
        final D item = memcacheEntry.getValue();
        if (item != null) {
          result.put(id, item);
        }
        // A key that is present with a null value still counts as resolved. That id is dropped
        // from the DB lookup and left out of the result.
        idsLeft.remove(id);
      }
    }
    if (idsLeft.isEmpty()) {
      return result;
    }
    
    // get remaining items from db
    Map<I, D> ibatisResult = callback.ibatisGetByIds(idsLeft);
    for (Entry<I, D> entry : ibatisResult.entrySet()) {
      I id = entry.getKey();
      D data = entry.getValue();
      // only ids that were requested end up in the result
      if(idsLeft.contains(id)){
        if (data != null) {
          result.put(id, data);
        }
      }
      // Every entry the DB returns is written back with the default lifetime, including null
      // values and ids that were not asked for.
      CacheKey cacheKey = callback.cacheKey(id);
      _cache.add(cacheKey.getCacheName(), cacheKey.getKey(), data);
    }
    return result;
  }

  /**
   * Gets a ListAndCount from the Cache. This returns a partial list of values for an offset and a limit from the
   * dataset that is fount by the given Params. The complete list of params is used to get the max count.
   * 
   * @param <I> the idtype
   * @param <D> the datatype in the cache and DB
   * @param <P> the paramtype
   * @param <M> the finaldatatype (in most cases the MapObject type)
   * @param <A> a subclass of AuthorizationCheckContext
   * @param params the params for the method to find the dataset
   * @param offset the index of the first object in the returned list
   * @param limit the size of the list (the real size could be smaller because of unfound entries)
   * @param callback for the different methods to use.
   * @param authorizationContext A Object to test authorization.
   * @return a ListAndCount with a list of objects and the complete count of the entry.
   */
  @Nonnull
  public <I, D, M, P, A extends AuthorizationCheckContext> ListAndCount<M> getListAndCount(
                                                                                           final P params,
                                                                                           final int offset,
                                                                                           final int limit,
                                                                                           final GetByOffsetLimitInterface<I, D, M, P, A> callback,
                                                                                           final A authorizationContext) {
    // The full id list is always loaded, so maxCount reflects the whole dataset. Only the page
    // from offset to offset+limit is resolved to values.
    final List<I> idList = callback.getIds(params);
    final List<D> dataList =
        getByIdsList(CollectionUtil.subList(idList, offset, offset + limit), callback);
    final ListAndCount<M> results =
        new ListAndCount<>(
            dataList.size());
    results.setMaxCount(idList.size());
    // Ids without a value are dropped before mapping, so the page can be shorter than limit. For
    // example, with 25 ids, offset 20 and limit 10, the page covers ids 20 to 24; if one is
    // missing, 4 items are returned and maxCount stays 25.
    Iterables.addAll(
        results,
        callback.map(Iterables.filter(dataList, Predicates.notNull()), authorizationContext));
    return results;
  }

  public interface GetByOffsetLimitInterface<I, D, M, P, A extends AuthorizationCheckContext> extends GetByIdsInterface<I, D> {
    List<I> getIds(P params);

    @Nonnull
    Iterable<M> map(@Nonnull Iterable<D> data, @Nonnull A authorizationContext);
  }

  /**
   * Blocks until memcached confirms the delete. A failure becomes a ServiceException. An interrupt
   * is only logged, and the method returns with the delete possibly still pending.
   */
  public void delete(final CacheKey key) {
    try {
      _cache.delete(key.getCacheName(), key.getKey()).get();
    } catch (InterruptedException e) {
      LOG.warn("We got interrupted while wating for a delete", e);
    } catch (ExecutionException e) {
      LOG.error("We got an error while wating for a delete", e);
      throw new ServiceException(e);
    }
  }

  /**
   * Null keys are dropped and the rest are grouped by cache name, so there is one bulk delete per
   * cache. The method waits for all of them. Errors and interrupts are handled as in the
   * single-key delete.
   */
  public void delete(final ImmutableSet<CacheKey> keys) {
    try {
      final ImmutableListMultimap<CacheName, CacheKey> byCacheName = Multimaps.index(
          Iterables.filter(
              keys,
              Predicates.notNull()),
          new Function<CacheKey, CacheName>() {
            @Override
            public CacheName apply(final CacheKey key) {
              return ObjectUtil.checkNotNull(key).getCacheName();
            }
          });
      final LinkedList<Future<Boolean>> futures = Lists.newLinkedList();
      for (final CacheName cacheName : byCacheName.keySet()) {
        final ImmutableList<CacheKey> cacheKeys = byCacheName.get(cacheName);
        futures.add(_cache.deleteKeys(
            cacheName,
            Iterables.filter(
                Iterables.transform(
                    cacheKeys,
                    CacheKey.TO_KEY_STRING),
                Predicates.notNull())));
      }
      new CollectedBooleanFuture(futures).get();
    } catch (InterruptedException e) {
      LOG.warn("We got interrupted while wating for a delete", e);
    } catch (ExecutionException e) {
      LOG.error("We got an error while wating for a delete", e);
      throw new ServiceException(e);
    }
  }

  /**
   * Does not wait. Errors surface only when the caller calls get() on the returned future.
   */
  @Nonnull
  public Future<Boolean> asyncDelete(final CacheKey key) {
    return _cache.delete(key.getCacheName(), key.getKey());
  }

}
