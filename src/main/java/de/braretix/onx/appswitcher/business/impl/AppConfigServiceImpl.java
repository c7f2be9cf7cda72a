/*
 * Works out which apps a user sees in the app switcher and with what initial visibility. Every
 * public lookup ends in the two-argument getAvailableAppConfigs. It loads the tenant's core and
 * external app configs and their role-based placements, and asks the permission service which of
 * those roles, plus the tenant manage role, the user's profile holds. An app is kept if it has an
 * allowed placement, or if the user manages the tenant. The strongest allowed placement becomes
 * the app's visibility, and the result is sorted by position. A user without a tenant gets only a
 * fixed admin entry.
 */
package de.braretix.onx.appswitcher.business.impl;

import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Streams;

import de.braretix.onx.ada.AdaAppConfigService;
import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.ada.model.AppPlacementType;
import de.braretix.onx.ada.model.DBAdaAppConfig;
import de.braretix.onx.ada.model.DBAdaAppConfigPlacement;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.ada.model.DBAdaExternalAppConfig;
import de.braretix.onx.ada.model.OpenUrlIn;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.model.UserExternalAppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.permission.client.model.Role;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class AppConfigServiceImpl implements AppConfigService {

  /**
   * Fallback colour for the fixed admin entry when the default theme gives no admin background
   * colour.
   */
  private static final String ADMIN_APP_COLOR = "#016567";


  private final PermissionRequestConnector _permissionRequestConnector;
  private final AdaAppConfigService _adaAppConfigService;

  @Autowired
  public AppConfigServiceImpl(PermissionRequestConnector permissionRequestConnector,
      AdaAppConfigService adaAppConfigService) {
    _permissionRequestConnector = permissionRequestConnector;
    _adaAppConfigService = adaAppConfigService;
  }

  /**
   * @return App Ids for user (per Tenant)
   */
  @Override
  @Nonnull
  public ImmutableList<AppId> getAvailableAppIds(final AuthorizationCheckContextWithUserId authCtx) {

    // Essentially is delegating all the responsibility to getAvailableAppConfigs for implementation
    return getAvailableAppConfigs(authCtx).stream().map(UserAppConfig::getAppId)
        .collect(ImmutableList.toImmutableList());
  }

  /**
   * @return App Configs for user (per Tenant)
   */
  @Override
  @Nonnull
  public ImmutableList<UserAppConfig> getAvailableAppConfigs(
      final AuthorizationCheckContextWithUserId authCtx) {
    // Passes null, so no client set is handed to the external app lookup.
    return getAvailableAppConfigs(authCtx, null);
  }

  @Override
  @Nonnull
  public ImmutableList<UserCoreAppConfig> getAvailableCoreAppsConfigs(
      AuthorizationCheckContextWithUserId authCtx) {


    // Filters the full result, so the permission filtering and position order are the same;
    // external apps are dropped.
    return getAvailableAppConfigs(authCtx)
        .stream()
        .filter(app -> app instanceof UserCoreAppConfig)
        .map(app -> (UserCoreAppConfig) app)
        .collect(ImmutableList.toImmutableList());
  }

  @Override
  public ImmutableList<UserAppConfig> getAvailableAppConfigs(
      final AuthorizationCheckContextWithUserId authCtx,
      @Nullable final AdaExternalAppConfigClient client) {
    Optional<TenantId> optionalTenantId = authCtx.getOptionalTenantId();
    if (optionalTenantId.isEmpty()) {
      // The tenant-admin check runs first; then the fixed admin entry is returned instead of any
      // tenant apps.
      authCtx.check(StaticAction.ADMIN_MANAGE_TENANTS);
      return createAdaAppConfig(); // show admin for users who have 0 tenants

    }
    final TenantId tenantId = optionalTenantId.get();

    final List<DBAdaCoreAppConfig> coreApps = _adaAppConfigService.getCoreAppConfigs(tenantId);
    // A non-null client becomes a one-element set; null is passed through as is.
    final List<DBAdaExternalAppConfig> externalApps = _adaAppConfigService.getExternalAppConfigs(
        tenantId,
        client != null ? Set.of(client) : null);
    // Core apps come first in this list, but the sort at the end decides the final order.
    List<DBAdaAppConfig> allApps = Streams.concat(coreApps.stream(), externalApps.stream())
        .collect(Collectors.toList());
    final ImmutableSet<DBAdaAppConfigPlacement> appPlacements = _adaAppConfigService.getAppPlacementsForTenant(
        tenantId);
    Stream<Role> configuredRoles = appPlacements.stream().map(DBAdaAppConfigPlacement::getRole);
    Role tenantManageRole = Role.manage(tenantId.asString());
    // The tenant manage role is checked in the same request as every placement role, so manager
    // status is known even when no placement uses that role. Collecting into a set removes
    // duplicate roles.
    Set<Role> rolesToCheck = Streams.concat(configuredRoles, Stream.of(tenantManageRole))
        .collect(Collectors.toSet());
    // Returns the subset of these roles that the user's profile role grants; every decision below
    // is made from this set.
    final ImmutableSet<Role> allowedRoles = _permissionRequestConnector.filterRoles(rolesToCheck,
        Set.of(Role.profileRole(authCtx.getUserId().getId())));
    // remove all configurations that we are not allowed to see
    final Set<DBAdaAppConfigPlacement> placementsForUser = appPlacements.stream()
        .filter(p -> allowedRoles.contains(p.getRole()))
        .collect(Collectors.toSet());
    // Groups the allowed placements by app id; for an app with none, get returns an empty list.
    final ImmutableListMultimap<AdaAppId, DBAdaAppConfigPlacement> placementsByApp = Multimaps.index(
        placementsForUser, DBAdaAppConfigPlacement::appId);
    // Apps with a null position sort last. Stream.sorted is stable on this ordered stream, so apps
    // with equal positions keep core-before-external order.
    return allApps.stream()
        .map(app -> {
          // Example: an app placed OPTIONAL for role A and MANDATORY for role B, where the user
          // holds only A, gets OPTIONAL and starts INVISIBLE. With no allowed placement, it gets
          // RECOMMENDED for a tenant manager and null for anyone else.
          final AppPlacementType placement = getStrongestPlacement(placementsByApp.get(app.getId()),
              allowedRoles.contains(tenantManageRole));
          // Null marks an app the user may not see; the filter below removes it.
          if (placement == null) {
            return null;
          }
          return convertToUserConfig(app, placement);
        })
        .filter(Objects::nonNull)
        .sorted(Comparator.comparing(UserAppConfig::getPosition,
            Comparator.nullsLast(Comparator.naturalOrder())))
        .collect(ImmutableList.toImmutableList());
  }

  private ImmutableList<UserAppConfig> createAdaAppConfig() {
    // One core entry at position 0 with FORCED visibility and no icon document id; both colour
    // arguments use the theme's admin background colour or the fallback.
    return ImmutableList.of(new UserCoreAppConfig(CoreApp.ADMIN,
        "Admin",

        InitialVisibility.FORCED,
        new AppId(CoreApp.ADMIN.getSimpleName()),
        0,
        null,
        ImageUrlUtil.getAppSwitcherLogoUrl(CoreApp.ADMIN.getSimpleName()),
        DefaultThemeAttributeValueFactory.INSTANCE.visitAppAdminBackgroundColor()
            .orElse(ADMIN_APP_COLOR),
        DefaultThemeAttributeValueFactory.INSTANCE.visitAppAdminBackgroundColor()
            .orElse(ADMIN_APP_COLOR)
    ));
  }

  @Nonnull
  private UserAppConfig convertToUserConfig(DBAdaAppConfig app, AppPlacementType placement) {
    // Core and external configs are the only handled subtypes. Any other throws, and since this
    // runs inside the stream, the whole lookup fails.
    if (app instanceof DBAdaCoreAppConfig) {
      final CoreApp coreApp = ((DBAdaCoreAppConfig) app).getApp();
      return new UserCoreAppConfig(
          coreApp,
          app.getName(),
          convertPlacementToVisibility(placement),
          app.getId().toAppId(),
          ((DBAdaCoreAppConfig) app).getPosition(),
          app.getIconDocumentId(),
          app.getIconDefaultUrl(),
          app.getHomeScreenAppColor(),
          ((DBAdaCoreAppConfig) app).getAppColor());
    } else if (app instanceof DBAdaExternalAppConfig) {
      final DBAdaExternalAppConfig externalApp = (DBAdaExternalAppConfig) app;
      // The open mode becomes two flags, one for iframe and one for same tab; any other mode
      // leaves both false.
      return new UserExternalAppConfig(
          externalApp.getId().toAppId(),
          externalApp.getName(),
          externalApp.getUrl(),
          externalApp.getHomeScreenAppColor(),
          externalApp.getIconDocumentId(),
          externalApp.getOpenUrlIn() == OpenUrlIn.IFRAME,
          externalApp.getOpenUrlIn() == OpenUrlIn.SAME_TAB,
          convertPlacementToVisibility(placement),
          externalApp.getPosition(),
          externalApp.getIconDefaultUrl(),
          externalApp.getClients());
    } else {
      throw new IllegalArgumentException(
          app.getClass() + " does not implement AdaAppConfig");
    }
  }

  /**
   * RECOMMENDED maps to VISIBLE, MANDATORY to FORCED and OPTIONAL to INVISIBLE; any other constant
   * throws.
   */
  private InitialVisibility convertPlacementToVisibility(AppPlacementType placementType) {
    switch (placementType) {
      case RECOMMENDED:
        return InitialVisibility.VISIBLE;
      case MANDATORY:
        return InitialVisibility.FORCED;
      case OPTIONAL:
        return InitialVisibility.INVISIBLE;
      default:
        throw new IllegalArgumentException("Unknown Placement");
    }
  }

  @CheckForNull
  private AppPlacementType getStrongestPlacement(List<DBAdaAppConfigPlacement> placements,
      boolean isTenantManager) {
    // An empty list means the user holds no role that places this app.
    if (placements.isEmpty()) {
      return isTenantManager ? AppPlacementType.RECOMMENDED : null;
    } else {
      // max uses enum declaration order, so of the user's placements, the type declared last wins.
      // The list is non-empty here, so get cannot fail.
      return placements.stream().map(DBAdaAppConfigPlacement::getType).max(Comparator.naturalOrder())
          .get();
    }
  }

}
