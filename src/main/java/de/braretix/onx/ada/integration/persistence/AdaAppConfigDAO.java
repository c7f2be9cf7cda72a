/*
 * Reads and writes a tenant's home screen app setup through AdaAppConfigMapper: core and external
 * app configs, their position rows and their role-based placements. The DAO unpacks DTOs into the
 * flat column values the mapper's SQL binds. It copies query results into Guava immutable
 * collections. It runs multi-table deletes in a fixed order.
 */
package de.braretix.onx.ada.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.ada.model.AdaAppConfigPositionsDto;
import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.AdaAppPlacementDto;
import de.braretix.onx.ada.model.AdaCoreAppConfigDto;
import de.braretix.onx.ada.model.AdaExternalAppConfigDto;
import de.braretix.onx.ada.model.DBAdaAppConfigPlacement;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.ada.model.DBAdaExternalAppConfig;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class AdaAppConfigDAO {

  /**
   * Holds the only state, the injected MyBatis mapper. Every method delegates to it, so each call
   * runs one or more separate SQL statements.
   */
  private final AdaAppConfigMapper _mapper;

  public AdaAppConfigDAO(final AdaAppConfigMapper mapper) {
    _mapper = mapper;
  }

  @Nonnull
  public ImmutableList<DBAdaCoreAppConfig> getAdaCoreAppConfigs(TenantId tenantId) {
    // Guava's copyOf rejects null elements and gives callers a list they cannot modify. Ordering
    // by position comes from the SQL and is kept.
    return ImmutableList.copyOf(_mapper.getAdaCoreAppConfigs(tenantId));
  }

  public boolean appExists(AdaAppId id) {
    // The query selects 1 when the id matches, which reads as true. With no matching row the
    // mapper returns null, and Boolean.TRUE.equals turns that into false.
    return Boolean.TRUE.equals(_mapper.appExists(id));
  }

  @Nonnull
  public ImmutableList<DBAdaExternalAppConfig> getAdaExternalAppConfigs(TenantId tenantId) {
    return ImmutableList.copyOf(_mapper.getAdaExternalAppConfigs(tenantId));
  }

  public void upsertCoreAppConfig(final AdaCoreAppConfigDto appConfig) {
    _mapper.upsertCoreAppConfig(
        appConfig.getId(),
        appConfig.getTenantId(),
        appConfig.getApp(),
        appConfig.getColor(),
        appConfig.getHomeScreenAppColor(),
        appConfig.isActive(),
        appConfig.getIcon().getDocumentId(),
        appConfig.getIcon().getDefaultUrl(),
        appConfig.getName());
  }

  public void upsertExternalAppConfig(final AdaExternalAppConfigDto appConfig) {
    // The DTO's color is passed into the homeScreenAppColor slot, so it lands in the
    // home_screen_app_color column. No separate app color is stored for external apps.
    _mapper.upsertExternalAppConfig(
        appConfig.getId(),
        appConfig.getTenantId(),
        appConfig.getName(),
        appConfig.getUrl(),
        appConfig.getColor(),
        appConfig.getOpenUrlIn(),
        appConfig.isActive(),
        appConfig.getIcon().getDocumentId(),
        appConfig.getIcon().getDefaultUrl(),
        appConfig.getClients());
  }

  public void saveAppConfigsPositions(final AdaAppConfigPositionsDto adaAppConfigPositions) {
    // Runs one plain INSERT per position, all with the DTO's tenant id. Existing rows are not
    // replaced, so callers rewriting a layout use deleteAllPositionsByTenant first. An empty
    // position list writes nothing.
    adaAppConfigPositions.getPositions()
        .forEach(
            pos -> _mapper.saveAppConfigPosition(
                pos.getId(),
                pos.getPosition(),
                adaAppConfigPositions.getTenantId()));
  }

  public void deleteAllPositionsByTenant(final TenantId tenantId) {
    _mapper.deleteAllAppConfigPositionsByTenant(tenantId);
  }

  public void deleteExternalAppConfig(final AdaAppId externalAppId) {
    // Placement and position rows for the id are removed before the config row itself. This leaves
    // no placement or position naming an app that no longer exists.
    _mapper.deleteAllAppConfigPlacementsByAppId(externalAppId);
    _mapper.deleteAppConfigPosition(externalAppId);
    _mapper.deleteExternalAppConfig(externalAppId);
  }

  public void deleteCoreAppConfig(final AdaAppId coreAppId) {
    // Uses the same order as deleteExternalAppConfig: placements, then the position row, then the
    // core config row.
    _mapper.deleteAllAppConfigPlacementsByAppId(coreAppId);
    _mapper.deleteAppConfigPosition(coreAppId);
    _mapper.deleteCoreAppConfig(coreAppId);
  }

  public void saveAppConfigDefaultPlacement(final AdaAppPlacementDto placement) {
    // This is a plain insert with no conflict handling. Calling it twice for the same app and role
    // adds a second row unless the table prevents it.
    _mapper.saveAppConfigPlacement(
        placement.getId(),
        placement.getRole(),
        placement.getType(),
        placement.getTenantId());
  }

  public void deleteAllPlacementsByAppId(final AdaAppId appId) {
    _mapper.deleteAllAppConfigPlacementsByAppId(appId);
  }

  public ImmutableSet<DBAdaAppConfigPlacement> getPlacements(final TenantId tenantId) {
    return ImmutableSet.copyOf(_mapper.getAppConfigPlacementsForTenant(tenantId));
  }

}
