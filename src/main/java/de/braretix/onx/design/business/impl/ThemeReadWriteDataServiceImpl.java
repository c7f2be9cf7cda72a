/*
 * Serves theme reads and writes from a ThemeDao through two cache accessors that share one
 * EhcacheClient. One is a loading accessor keyed by theme id in the BY_ID cache. The other holds
 * the default theme under the key "default" in the GENERIC cache. Every write goes to the DAO
 * first and then invalidates the cache entries it may have made stale, so the next read of those
 * entries reloads from the database. getById goes straight to the by-id accessor's DAO loader,
 * while getDefaultTheme reads the cached default.
 */
package de.braretix.onx.design.business.impl;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.base.Optional;

import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.cache.AbstractSingleValueCache;
import de.braretix.onx.design.business.ThemeReadDataService;
import de.braretix.onx.design.business.ThemeWriteDataService;
import de.braretix.onx.design.persistence.ThemeDao;
import de.braretix.onx.design.persistence.model.DBTheme;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Deprecated
@Service
public class ThemeReadWriteDataServiceImpl implements ThemeReadDataService, ThemeWriteDataService {
    private final ThemeDao _themeDao;
    private final ThemeByIdCacheAccessor _themeByIdCacheAccessor;
    private final DefaultThemeCacheAccessor _defaultThemeCacheAccessor;

    /**
     * EhCache cache names, all can have the same type
     */
    public enum ThemeEhCacheNames implements EhCacheName {
        /**
         * Each constant returns its own name as its cache name, so the two caches are named BY_ID
         * and GENERIC.
         */
        BY_ID, GENERIC;

        @Override
        public String getCacheName() {
            return name();
        }
    }

    /**
     * Gives the by-id cache its DAO loader and uses the id's toString as the string key for an
     * entry.
     */
    private static final class ThemeByIdCacheAccessor extends
            AbstractSingleLoadingCacheAccessor<ThemeEhCacheNames, ThemeId, Theme> {
        private final ThemeDao _themeDao;

        private ThemeByIdCacheAccessor(@Nonnull final CacheClient<? super ThemeEhCacheNames> cache,
                @Nonnull final ThemeDao themeDao) {
            super(cache, ThemeEhCacheNames.BY_ID);
            _themeDao = themeDao;
        }

        @Override
        protected Theme getFromDatabaseSingle(final ThemeId input) {
            return _themeDao.getById(input);
        }

        @Override
        protected String keyToString(final ThemeId key) {
            return key.toString();
        }
    }
    /**
     * Holds one value, the default theme, under the fixed key "default" in the GENERIC cache. A
     * null from the DAO is wrapped as an absent Optional, and getDefaultTheme turns it back into
     * null.
     */
    private static final class DefaultThemeCacheAccessor extends AbstractSingleValueCache<ThemeEhCacheNames, Optional<Theme>> {
        private final ThemeDao _themeDao;

        public DefaultThemeCacheAccessor(@Nonnull final CacheClient<? super ThemeEhCacheNames> cache, @Nonnull final ThemeDao themeDao) {
            super(cache, ThemeEhCacheNames.GENERIC, "default");
            _themeDao = themeDao;
        }
        @Override
        protected Optional<Theme> getFromDatabase() {
            return Optional.fromNullable(_themeDao.getDefaultTheme());
        }

    }

    @ParametersAreNonnullByDefault
    @Autowired
    public ThemeReadWriteDataServiceImpl(final EhcacheClient cache, final ThemeDao themeDao) {
        super();
        _themeDao = themeDao;
        // Both accessors use the same EhcacheClient and are kept apart by their cache names and
        // keys.
        _themeByIdCacheAccessor = new ThemeByIdCacheAccessor(cache, themeDao);
        _defaultThemeCacheAccessor = new DefaultThemeCacheAccessor(cache, themeDao);
    }

    @Override public ThemeId createTheme(final String name) {
        final ThemeId id = _themeDao.createTheme(name);
        // Drops any entry already held for the new id, so a later read cannot see a value cached
        // before the theme existed.
        _themeByIdCacheAccessor.invalidateKey(id);
        return id;
    }

    @Override public Theme getById(final ThemeId themeId) {
        // Calls the accessor's DAO loader directly, so the result is whatever ThemeDao.getById
        // returns for this id.
        return _themeByIdCacheAccessor.getFromDatabaseSingle(themeId);
    }

    @Override public void updateTheme(final DBTheme theme) {
        final ThemeId themeId = theme.getId();
        // The id is needed both for the DAO update and for invalidating its by-id entry, so a
        // theme without an id is rejected before anything is written.
        if (themeId==null) {
            throw new IllegalArgumentException("themeId is null");
        }
        _themeDao.updateTheme(theme);
        _themeByIdCacheAccessor.invalidateKey(themeId);
        // The updated theme may be the default one, so the cached default is dropped as well.
        _defaultThemeCacheAccessor.invalidate();
    }

    @Override public Theme getDefaultTheme() {
        return _defaultThemeCacheAccessor.get().orNull();
    }

    @Override public void setDefaultTheme(final ThemeId themeId) {
        _themeDao.setDefaultTheme(themeId);
        // The cached default may now name a different theme, so it is dropped and reloaded on the
        // next getDefaultTheme.
        _defaultThemeCacheAccessor.invalidate();
    }



}
