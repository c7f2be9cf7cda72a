/*
 * Declares how to find the apps a user may use in their tenant, returned as ids, as full configs,
 * or as core-app configs only.
 */
package de.braretix.onx.appswitcher.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AppConfigService {

  /**
   * @return App Ids for user (per Tenant)
   */
  @Nonnull
  ImmutableList<AppId> getAvailableAppIds(AuthorizationCheckContextWithUserId authCtx);

  /**
   * @return App Configs for user (per Tenant)
   */
  @Nonnull
  ImmutableList<UserAppConfig> getAvailableAppConfigs(
      final AuthorizationCheckContextWithUserId authCtx);

  /**
   * @return Core App Configs for user (per Tenant)
   */
  @Nonnull
  ImmutableList<UserCoreAppConfig> getAvailableCoreAppsConfigs(
      final AuthorizationCheckContextWithUserId authCtx);

  /**
   * Variant taking an external app client; the single-argument overload calls it with null. When a
   * client is given, it is passed on to limit which external app configs are loaded.
   */
  ImmutableList<UserAppConfig> getAvailableAppConfigs(AuthorizationCheckContextWithUserId authCtx,
      @Nullable AdaExternalAppConfigClient client);

}
