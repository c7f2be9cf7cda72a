/*
 * Builds the ordered set of search filter types offered to one user. The public method joins four
 * sources in a fixed order: filter types from the settings, kept only if a per-call visitor finds
 * their entity type activated or their app available; the static documents type; types mapped from
 * the user's available core app configs; and one type per activated entity type. The result is an
 * ImmutableSet, so a type found in more than one source keeps only its first position.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.business.FilterConfiguration;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;

import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Default implementation of {@link FilterConfiguration}
 */
@Service
@ParametersAreNonnullByDefault
public class FilterConfigurationImpl implements ServerEventHandler, FilterConfiguration {
  /**
   * Passed to Iterables.filter as the predicate that decides whether a configured default filter
   * type stays. A new instance is made for each call, so the cached app list belongs to one
   * authorization context.
   */
  private final class ActiveFilterTypeVissitor extends FilterTypeVisitor.FilterTypeVisitorPredicate {
    private final AuthorizationCheckContextWithUserId _authCtx;
    /**
     * Null until the first app-related visit, so filter types that need no app check never ask the
     * app config service.
     */
    private ImmutableList<AppId> _availableApps;

    private ActiveFilterTypeVissitor(AuthorizationCheckContextWithUserId authCtx) {
      _authCtx = authCtx;
    }

    /**
     * Checks whether the core app's id is among the user's available app ids. These ids are
     * fetched at most once per visitor, so a news type and a wiki type in the same list share one
     * lookup.
     */
    private Boolean visitApp(CoreApp app) {
      if (_availableApps == null) {
        _availableApps = _appConfigService.getAvailableAppIds(_authCtx);
      }
      return _availableApps.stream().anyMatch(app.getAppId()::equals);
    }

    /**
     * Any type routed to the default case is kept.
     */
    @Override
    public Boolean visitDefault() {
      return Boolean.TRUE;
    }

    /**
     * The activated entity types are read again on each visit, unlike the app list, which is
     * cached.
     */
    @Override
    public Boolean visitEntity(EntityType entityType) {
      // Show filter type based on activated entity type
      return _entityConfigService.getOrderedActivatedEntityTypes().contains(entityType);
    }

    @Override
    public Boolean visitNewsChannels() {
      return visitApp(CoreApp.NEWS);
    }

    @Override
    public Boolean visitNewsPosts() {
      return visitApp(CoreApp.NEWS);
    }

    @Override
    public Boolean visitWiki() {
      return visitApp(CoreApp.WIKI);
    }

    @Override
    public Boolean visitChapter() {
      return visitApp(CoreApp.WIKI);
    }

    @Override
    public Boolean visitArticle() {
      return visitApp(CoreApp.WIKI);
    }

    @Override
    public Boolean visitChats() {
      return visitApp(CoreApp.CONVERSATIONS);
    }
  }

  private final Settings _settings;

  private final EntityConfigService _entityConfigService;

  /**
   * Field-injected, so it is still unset while the Spring constructor runs; the test constructor
   * assigns it directly.
   */
  @Autowired
  private AppConfigService _appConfigService;

  @Autowired
  public FilterConfigurationImpl(Settings settings, EntityConfigService entityConfigService) {
    super();
    this._settings = settings;
    this._entityConfigService = entityConfigService;
  }

  @VisibleForTesting
  protected FilterConfigurationImpl(Settings settings,
                                    EntityConfigService entityConfigService,
                                    AppConfigService appConfigService) {
    super();
    this._settings = settings;
    this._entityConfigService = entityConfigService;
    this._appConfigService = appConfigService;
  }

  /**
   * Merge all activated filterTypes with a entity specific filter types and static filter types (like
   * {@link StaticFilterType#DOCUMENTS})
   */
  @Override
  public ImmutableSet<FilterType> getOrderedFilterTypes(AuthorizationCheckContextWithUserId authCtx) {
    // Collected into a list, so entity-derived types keep the configured activation order.
    Iterable<FilterType> allActiveEntityTypes = _entityConfigService.getOrderedActivatedEntityTypes().stream()
        .map(FilterTypes.GET_BY_TYPE).collect(Collectors.toList());
    // Order of first occurrence wins and repeats are dropped. For example, settings [A,
    // DOCUMENTS], apps [CHATS] and entities [A] give [A, DOCUMENTS, CHATS].
    return FluentIterable.from(getActiveFilterTypes(authCtx)).append(StaticFilterType.DOCUMENTS)
        .append(getAppSpecificFilterTypes(authCtx)).append(allActiveEntityTypes).toSet();
  }

  /**
   * Filter all available {@link FilterType} based on the activated {@link Settings default filterTypes}
   */
  @Nonnull
  private ImmutableSet<FilterType> getActiveFilterTypes(AuthorizationCheckContextWithUserId authCtx) {
    // Copying into an ImmutableSet runs the lazy filter view once, so all visitor lookups happen
    // here.
    return ImmutableSet.copyOf(Iterables.filter(_settings.getActiveFilterTypes(), new ActiveFilterTypeVissitor(authCtx)));
  }

  private ImmutableSet<FilterType> getAppSpecificFilterTypes(AuthorizationCheckContextWithUserId authCtx) {
    // The table is rebuilt on every call, and apps missing from it add no types.
    HashMap<AppId, Set<FilterType>> appToFilterTypeMap = Maps.newHashMap();
    appToFilterTypeMap.put(CoreApp.NEWS.getAppId(), Set.of(StaticFilterType.NEWS_CHANNELS, StaticFilterType.NEWS_POSTS));
    appToFilterTypeMap.put(CoreApp.CONVERSATIONS.getAppId(), Set.of(StaticFilterType.CHATS));
    appToFilterTypeMap.put(CoreApp.WIKI.getAppId(),
                           Set.of(StaticFilterType.WIKI_WIKIS, StaticFilterType.WIKI_CHAPTERS, StaticFilterType.WIKI_ARTICLES));
    appToFilterTypeMap.put(CoreApp.PEOPLE.getAppId(), Set.of(StaticFilterType.PROFILES));

    // Only user core app configs count. Apps without an entry yield null and are dropped, and the
    // rest are unioned starting from an empty set. For example, NEWS and WIKI give five types, no
    // matching config gives an empty set, and the same app twice adds nothing new.
    return _appConfigService.getAvailableAppConfigs(authCtx).stream()
        .filter(config -> config instanceof UserCoreAppConfig)
        .map(config -> ((UserCoreAppConfig<?>)config).getApp().getAppId())
        .map(appToFilterTypeMap::get)
        .filter(Predicate.not(Objects::isNull))
        .reduce(Set.of(), Sets::union).stream().collect(ImmutableSet.toImmutableSet());
  }
}
