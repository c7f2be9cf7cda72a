/*
 * Stores core and external app configurations with their default placements, and puts a newly
 * created app onto the home screens of members of the user groups it is recommended for. Each save
 * checks whether the app exists before upserting it, so only a first-time save inserts home-screen
 * entries. Placements are replaced as a whole on every save. The new home-screen entry goes into
 * the slot after each person's last entry and moves to the next page once the current page is
 * full. Deletes remove both the config and its home-screen entries; the read and position methods
 * pass through to the DAO.
 */
package de.braretix.onx.ada;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.ada.integration.persistence.AdaAppConfigDAO;
import de.braretix.onx.ada.model.AdaAppConfigPositionsDto;
import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.AdaAppPlacementDto;
import de.braretix.onx.ada.model.AdaCoreAppConfigDto;
import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.ada.model.AdaExternalAppConfigDto;
import de.braretix.onx.ada.model.AppPlacementType;
import de.braretix.onx.ada.model.DBAdaAppConfigPlacement;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.ada.model.DBAdaExternalAppConfig;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.integration.persistence.PersonSettingsDao;
import de.braretix.onx.person.model.DBHomeScreenEntry;
import de.braretix.onx.usergroup.integration.persistence.UserGroupDAO;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@ParametersAreNonnullByDefault
@Service
public class AdaAppConfigService
{

  /**
   * The first page holds orders 0 to 7 and every later page holds orders 0 to 11; both slot
   * calculations below depend on these limits.
   */
  private static final int MAX_APPS_ON_FIRST_PAGE = 8;
  private static final int MAX_APPS_ON_OTHER_PAGES = 12;
  private final AdaAppConfigDAO _adaAppConfigDAO;
  private final PersonSettingsDao _personSettingsDAO;
  private final UserGroupDAO _userGroupDAO;

  public AdaAppConfigService(
    final AdaAppConfigDAO adaAppConfigDAO,
    final PersonSettingsDao personSettingsDAO,
    final UserGroupDAO userGroupDAO
  )
  {
    _adaAppConfigDAO = adaAppConfigDAO;
    _personSettingsDAO = personSettingsDAO;
    _userGroupDAO = userGroupDAO;
  }

  @Transactional
  public void saveAppConfig( final AdaCoreAppConfigDto coreApp )
  {
    // Existence is read before the upsert, because afterwards the app would always exist and no
    // home screen would ever receive it.
    final boolean appAlreadyExists = _adaAppConfigDAO.appExists( coreApp.getId() );
    _adaAppConfigDAO.upsertCoreAppConfig( coreApp );
    saveAppConfigDefaultPlacements( coreApp.getPlacements(), coreApp.getId() );
    if ( !appAlreadyExists )
    {
      saveNewRecommendedAppOnHomescreens( coreApp.getPlacements(),
        coreApp.getId(),
        coreApp.getTenantId() );
    }
  }

  @Transactional
  public void saveAppConfig( final AdaExternalAppConfigDto externalApp )
  {
    final boolean appAlreadyExists = _adaAppConfigDAO.appExists( externalApp.getId() );
    _adaAppConfigDAO.upsertExternalAppConfig( externalApp );
    saveAppConfigDefaultPlacements( externalApp.getPlacements(), externalApp.getId() );
    if ( !appAlreadyExists )
    {
      saveNewRecommendedAppOnHomescreens( externalApp.getPlacements(),
        externalApp.getId(),
        externalApp.getTenantId() );
    }
  }

  private void saveNewRecommendedAppOnHomescreens(
    final List<AdaAppPlacementDto> placements,
    final AdaAppId appId,
    final TenantId tenantId
  )
  {
    // Only RECOMMENDED placements lead to home-screen entries; without any, the method returns
    // without inserting anything.
    final List<AdaAppPlacementDto> recommendedPlacements = placements.stream()
      .filter( p -> p.getType() == AppPlacementType.RECOMMENDED )
      .collect( Collectors.toList() );
    if ( recommendedPlacements.isEmpty() )
    {
      return;
    }

    // Each recommended role string is parsed as a user group id, and duplicate groups collapse in
    // the set; a role that is not a group id makes parseOrThrow throw out of saveAppConfig.
    final Set<UserGroupId> userGroupIds = recommendedPlacements.stream()
      .map( rp -> UserGroupId.parseOrThrow( rp.getRole().asString() ) )
      .collect( Collectors.toSet() );
    final Set<PersonId> persons = _userGroupDAO.getUserGroupMembers( userGroupIds );
    addAppToAllHomescreens( tenantId, appId, persons );
  }

  private void addAppToAllHomescreens(
    final TenantId tenantId,
    final AdaAppId adaAppId,
    final Set<PersonId> personIds
  )
  {
    // Members with no home-screen entries at all never appear in this map, so they receive no
    // entry for the new app.
    final Map<PersonId, List<DBHomeScreenEntry>> currentHomeScreensGroupedByPersonIds = _personSettingsDAO.getHomeScreenEntries( personIds,
        tenantId )
      .stream()
      .collect( Collectors.groupingBy( DBHomeScreenEntry::getPersonId ) );
    // Picks each person's last entry: the highest page, then the highest order on that page.
    // orElseThrow cannot fire, because groupingBy only creates non-empty lists.
    final Set<DBHomeScreenEntry> lastAppForEachPerson = currentHomeScreensGroupedByPersonIds.values()
      .stream()
      .map( dbHomeScreenEntries -> dbHomeScreenEntries.stream()
        .max( Comparator.comparing( DBHomeScreenEntry::getPageNumber ).thenComparing( DBHomeScreenEntry::getAppOrder ) )
        .orElseThrow() )
      .collect( Collectors.toSet() );
    // Example: a last entry at page 1 order 4 yields page 1 order 5, and page 0 order 7 yields
    // page 1 order 0. All entries share one timestamp read per person.
    final ImmutableList<DBHomeScreenEntry> newStandardAppForEachPerson = lastAppForEachPerson.stream()
      .map( hs -> new DBHomeScreenEntry( hs.getPersonId(),
        adaAppId.toAppId(),
        calculatePageNumber( hs ),
        calculateAppOrder( hs ),
        DateTime.now(),
        hs.getTenantId() ) )
      .collect( ImmutableList.toImmutableList() );
    _personSettingsDAO.insertHomeScreenEntries( newStandardAppForEachPerson );
  }

  /**
   * Order wraps to 0 from the last 0-based slot of the page on. Page 0 order 7 gives order 0,
   * page 2 order 11 gives order 0, and page 0 order 3 gives order 4.
   */
  private int calculateAppOrder( final DBHomeScreenEntry hs )
  {
    // The comparison uses >=, so an order at or beyond the last slot also wraps to 0.
    final boolean lastAppOnFirstPage = hs.getAppOrder() >= MAX_APPS_ON_FIRST_PAGE - 1 && hs.getPageNumber() == 0;
    final boolean lastAppOnOtherPages =
      hs.getAppOrder() >= MAX_APPS_ON_OTHER_PAGES - 1 && hs.getPageNumber() != 0;
    return ( lastAppOnFirstPage || lastAppOnOtherPages ) ? 0 : hs.getAppOrder() + 1;
  }

  /**
   * Must use the same fullness rule as calculateAppOrder so the page and order move together. Page
   * 0 order 7 gives page 1, and page 1 order 5 stays on page 1.
   */
  private int calculatePageNumber( final DBHomeScreenEntry hs )
  {
    final boolean otherPagesFull = hs.getPageNumber() != 0 && hs.getAppOrder() >= MAX_APPS_ON_OTHER_PAGES - 1;
    final boolean firstPageFull = hs.getPageNumber() == 0 && hs.getAppOrder() >= MAX_APPS_ON_FIRST_PAGE - 1;
    final boolean pageFull = firstPageFull || otherPagesFull;
    return pageFull ? hs.getPageNumber() + 1 : hs.getPageNumber();
  }

  private void saveAppConfigDefaultPlacements( final List<AdaAppPlacementDto> placementDtos, final AdaAppId appId )
  {
    // Deleting first and then saving each DTO means that a save with an empty placement list
    // leaves the app with no placements.
    _adaAppConfigDAO.deleteAllPlacementsByAppId( appId );
    placementDtos.forEach( _adaAppConfigDAO::saveAppConfigDefaultPlacement );
  }

  public void deleteExternalAppConfig( final AdaAppId externalAppId )
  {
    // The config is removed first, then every home-screen entry referring to the same app id.
    _adaAppConfigDAO.deleteExternalAppConfig( externalAppId );
    _personSettingsDAO.deleteHomeScreenEntries( externalAppId );
  }

  public void deleteCoreAppConfig( final AdaAppId coreAppId )
  {
    _adaAppConfigDAO.deleteCoreAppConfig( coreAppId );
    _personSettingsDAO.deleteHomeScreenEntries( coreAppId );
  }

  public ImmutableList<DBAdaCoreAppConfig> getCoreAppConfigs( final TenantId tenantId )
  {
    return _adaAppConfigDAO.getAdaCoreAppConfigs( tenantId );
  }

  public ImmutableList<DBAdaExternalAppConfig> getExternalAppConfigs(
    final TenantId tenantId,
    @Nullable final Set<AdaExternalAppConfigClient> clients
  )
  {
    final ImmutableList<DBAdaExternalAppConfig> externalAppConfigs = _adaAppConfigDAO.getAdaExternalAppConfigs(
      tenantId );
    // A null client set returns every app of the tenant. Otherwise an app is kept if it lists at
    // least one of the requested clients, so an empty set keeps none.
    if ( clients != null )
    {
      return externalAppConfigs.stream()
        .filter( dbApp -> clients.stream().anyMatch( client -> dbApp.getClients().contains( client ) ) )
        .collect( ImmutableList.toImmutableList() );
    }
    return externalAppConfigs;
  }

  public void saveAppsPositions( final AdaAppConfigPositionsDto positionsDto )
  {
    // All positions of the tenant are removed before the new ones are written, so positions
    // missing from the DTO are dropped.
    _adaAppConfigDAO.deleteAllPositionsByTenant( positionsDto.getTenantId() );
    _adaAppConfigDAO.saveAppConfigsPositions( positionsDto );
  }

  public ImmutableSet<DBAdaAppConfigPlacement> getAppPlacementsForTenant( final TenantId tenantId )
  {
    return _adaAppConfigDAO.getPlacements( tenantId );
  }

}
