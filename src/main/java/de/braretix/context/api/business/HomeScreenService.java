/*
 * Contract for the home screen layout, held as a list of pages where each page is an ordered list
 * of app ids. It is read for a given client, and set takes the whole nested list at once.
 */
package de.braretix.context.api.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.AuthorizationContext;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Reads, stores and resets the paged home screen layout of the current user.
 */
@ParametersAreNonnullByDefault
public interface HomeScreenService {

  /**
   * The outer list holds the pages in order, and each inner list holds the app ids on one page.
   */
  @Nonnull
  ImmutableList<ImmutableList<AppId>> getHomeScreenApps(AuthorizationContext authContext,
                                                        AdaExternalAppConfigClient client);

  void setHomeScreenApps(AuthorizationContext authContext, ImmutableList<ImmutableList<AppId>> homeScreenApps);

  void deleteHomeScreenApps(AuthorizationContext authContext);
}
