/*
 * Builds a user's home screen as a list of pages, each page a list of app ids, and stores it as a
 * person setting. On reads and writes the same pipeline runs: if every stored page is empty, the
 * visible available apps are laid out as the default screen. Otherwise the stored ids are filtered
 * to apps still available, overflow is pushed forward page by page, and forced apps not yet shown
 * are filled into free slots. Only the persistence calls differ between reading and saving.
 */
package de.braretix.context.api.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import de.braretix.context.api.business.HomeScreenService;
import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.model.UserExternalAppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonSettingService;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class HomeScreenServiceImpl implements HomeScreenService {

  /**
   * Used only when building the default screen, which is padded with empty pages up to this count.
   */
  private static final int MAX_HOME_SCREEN_PAGES = 10;

  /**
   * The first page holds fewer apps than later pages; the balancing, merging and default layout
   * all use these two limits.
   */
  private static final int MAX_APPS_ON_FIRST_PAGE = 8;

  private static final int MAX_APPS_ON_OTHER_PAGES = 12;

  private final PersonSettingService _personSettingsService;

  private final AppConfigService _appConfigService;

  @Autowired
  public HomeScreenServiceImpl(final PersonSettingService personSettingsService,
                               final AppConfigService appConfigService) {
    _personSettingsService = personSettingsService;
    _appConfigService = appConfigService;
  }

  @Nonnull
  @Override
  public ImmutableList<ImmutableList<AppId>> getHomeScreenApps(final AuthorizationContext authContext,
                                                               final AdaExternalAppConfigClient client) {
    final PersonId personId = authContext.getUserId();
    final Optional<TenantId> tenantId = authContext.getOptionalTenantId();

    final ImmutableList<UserAppConfig> allAvailableApps = _appConfigService.getAvailableAppConfigs(authContext, client);

    ImmutableList<ImmutableList<AppId>> homeScreenApps = ImmutableList.of();
    if (tenantId.isPresent()) {
      homeScreenApps = _personSettingsService.getHomeScreenApps(personId, tenantId.get());
    }
    return createHomeScreenConfiguration(homeScreenApps, allAvailableApps, client);
  }

  @Override
  public void setHomeScreenApps(final AuthorizationContext authContext,
                                final ImmutableList<ImmutableList<AppId>> homeScreenApps) {
    // The submitted pages are normalised before storing: unavailable ids are dropped, pages are
    // rebalanced and forced apps are merged in. Forced apps are judged for the desktop client
    // here, so apps forced only for mobile clients are not written into the saved setting.
    final ImmutableList<UserAppConfig> allAvailableApps = _appConfigService.getAvailableAppConfigs(authContext);
    final ImmutableList<ImmutableList<AppId>> newHomeScreenAppConfiguration = createHomeScreenConfiguration(
        homeScreenApps, allAvailableApps, AdaExternalAppConfigClient.DESKTOP
    );
    _personSettingsService.setHomeScreenApps(authContext.getUserId(), newHomeScreenAppConfiguration, authContext.getTenantId());
  }

  @Override
  public void deleteHomeScreenApps(final AuthorizationContext authContext) {
    // Only the user id is passed on, so the deletion is not scoped to a tenant. After it a read
    // yields the default screen.
    _personSettingsService.deleteHomeScreenApps(authContext.getUserId());
  }

  @Nonnull
  @VisibleForTesting
  ImmutableList<ImmutableList<AppId>> createHomeScreenConfiguration(
      final ImmutableList<ImmutableList<AppId>> homeScreenApps, final ImmutableList<UserAppConfig> availableApps,
      final AdaExternalAppConfigClient client
  ) {
    // allMatch on an empty stream is true, so both "no pages at all" and "only empty pages" lead
    // to the default layout.
    final boolean showDefaultHomeScreen = homeScreenApps.stream().allMatch(AbstractCollection::isEmpty);
    if (showDefaultHomeScreen) {
      // Person is using default configuration => returns default apps
      return getDefaultApps(availableApps);
    }
    // Return all available apps of "homeScreenApps" appended by all "forced" apps
    final ImmutableList<ImmutableList<AppId>> availableHomeScreenApps =
        getAvailableHomeScreenApps(homeScreenApps, availableApps);
    // Balancing happens before forced apps are merged, so free slots are counted on pages that
    // already respect their limits.
    final ImmutableList<ImmutableList<AppId>> balancedHomeScreenPages =
        balanceHomeScreenPages(availableHomeScreenApps);
    // Computed from the balanced pages so that a forced app the user already placed is not added a
    // second time.
    final ImmutableList<AppId> additionalForcedApps = getAdditionalForcedApps(
        balancedHomeScreenPages, availableApps, client
    );
    return ImmutableList.copyOf(
        mergeAdditionalForcedIntoHomeScreenApps(
            balancedHomeScreenPages, additionalForcedApps
        ));
  }

  /**
   * If the first page is full and there are still more apps to be placed onto the home screen the apps must be
   * redirected to the following pages. Similar to the whole "home screen apps" balancing is performed for each single
   * page, i.e. when page 1 is full, apps are moved from page 1 to page 2 and so forth; even to the last page.
   */
  @Nonnull
  @VisibleForTesting
  ImmutableList<ImmutableList<AppId>> balanceHomeScreenPages(final ImmutableList<ImmutableList<AppId>> homeScreenApps) {
    // Collects apps pushed off the previous page; it is emptied again as soon as the next page
    // takes them.
    final List<AppId> remainingAppsToPlace = new ArrayList<>();
    final List<ImmutableList<AppId>> mergedHomeScreenApps = new ArrayList<>();

    for (int pageIndex = 0; pageIndex < homeScreenApps.size(); pageIndex++) {
      final List<AppId> mutablePage = new ArrayList<>(homeScreenApps.get(pageIndex));
      // Example: page 0 with 10 apps exceeds the limit of 8, so its apps at positions 8 and 9 are
      // carried to the front of page 1, which then has to fit within 12.
      final int maxAppsOnPage = pageIndex == 0 ? MAX_APPS_ON_FIRST_PAGE : MAX_APPS_ON_OTHER_PAGES;
      int numberOfRemainingAppsToPlace = remainingAppsToPlace.size();
      // Are there some remaining apps to be placed?
      if (numberOfRemainingAppsToPlace > 0) {
        // Then they belong to the front of the current page
        mutablePage.addAll(0, remainingAppsToPlace);
        // Clear apps because they have been processed
        remainingAppsToPlace.clear();
      }
      // Does the current page hold more apps than it can take?
      final boolean pageHasTooManyApps = mutablePage.size() > maxAppsOnPage;
      // The number of pages never changes here. Apps still carried after the last page are not
      // added to any page.
      if (pageHasTooManyApps) {
        // Then we have to move the apps exceeding maximum capacity to the following pages
        final List<AppId> overflowingApps = mutablePage.subList(maxAppsOnPage, mutablePage.size());
        remainingAppsToPlace.addAll(overflowingApps);
        // Finally, we remove the exceeding apps from the current page
        mutablePage.removeAll(overflowingApps);
      }
      mergedHomeScreenApps.add(ImmutableList.copyOf(mutablePage));
    }

    return ImmutableList.copyOf(mergedHomeScreenApps);
  }

  @Nonnull
  @VisibleForTesting
  ImmutableList<ImmutableList<AppId>> mergeAdditionalForcedIntoHomeScreenApps(
      final ImmutableList<ImmutableList<AppId>> homeScreenApps, final ImmutableList<AppId> additionalForcedApps
  ) {
    // Returning the input unchanged avoids copying every page when there is nothing to merge.
    if (additionalForcedApps.isEmpty()) {
      // Trivial case
      return homeScreenApps;
    }

    final List<AppId> remainingForcedAppsToAdd = new ArrayList<>(additionalForcedApps);
    final List<ImmutableList<AppId>> mergedHomeScreenApps = new ArrayList<>();

    for (int pageIndex = 0; pageIndex < homeScreenApps.size(); pageIndex++) {
      final List<AppId> mutablePage = new ArrayList<>(homeScreenApps.get(pageIndex));
      // Can be negative only if a page is over its limit; the check below then skips that page.
      final int freeSlotsOnPage =
          pageIndex == 0 ? MAX_APPS_ON_FIRST_PAGE - mutablePage.size() : MAX_APPS_ON_OTHER_PAGES - mutablePage.size();
      final int numberOfRemainingAppsToPlace = remainingForcedAppsToAdd.size();
      if (numberOfRemainingAppsToPlace > 0 && freeSlotsOnPage > 0) {
        // Example: page 0 holds 6 apps and 5 forced apps remain. There are 2 free slots, so the
        // first 2 go onto page 0 and the other 3 are tried on page 1. Forced apps that still do
        // not fit after the last page are not placed.
        if (numberOfRemainingAppsToPlace <= freeSlotsOnPage) {
          mutablePage.addAll(remainingForcedAppsToAdd);
          remainingForcedAppsToAdd.clear();
        } else {
          final List<AppId> appsToPlace = remainingForcedAppsToAdd.subList(0, freeSlotsOnPage);
          mutablePage.addAll(appsToPlace);
          remainingForcedAppsToAdd.removeAll(appsToPlace);
        }
      }
      mergedHomeScreenApps.add(ImmutableList.copyOf(mutablePage));
    }

    return ImmutableList.copyOf(mergedHomeScreenApps);
  }

  @Nonnull
  @VisibleForTesting
  ImmutableList<ImmutableList<AppId>> getDefaultApps(final ImmutableList<UserAppConfig> availableApps) {
    // Apps marked INVISIBLE are left out of the default screen. The others keep their order from
    // the available list.
    final ImmutableList<AppId> defaultApps = availableApps
        .stream()
        .filter(availableApp -> availableApp.getInitialVisibility() != InitialVisibility.INVISIBLE)
        .map(UserAppConfig::getAppId)
        .collect(ImmutableList.toImmutableList());

    final List<AppId> firstPage;
    ImmutableList<ImmutableList<AppId>> otherPages;
    // Example: 20 visible apps give a first page of 8, and the remaining 12 form one further page.
    // pagesToAdd is then 10 - 1 - 1 = 8, so 10 pages are returned.
    if (defaultApps.size() <= MAX_APPS_ON_FIRST_PAGE) {
      firstPage = defaultApps;
      otherPages = ImmutableList.of();
    } else {
      firstPage = defaultApps.subList(0, MAX_APPS_ON_FIRST_PAGE);
      final ImmutableList<AppId> remainingDefaultApps = defaultApps.subList(MAX_APPS_ON_FIRST_PAGE, defaultApps.size());
      otherPages = Lists.partition(remainingDefaultApps, MAX_APPS_ON_OTHER_PAGES)
          .stream()
          .map(ImmutableList::copyOf)
          .collect(ImmutableList.toImmutableList());
    }
    final ImmutableList.Builder<ImmutableList<AppId>> pagedDefaultAppsBuilder = ImmutableList.<ImmutableList<AppId>>builder()
        .add(ImmutableList.copyOf(firstPage))
        .addAll(otherPages);
    // Fill up with empty pages up to maximum number of 10 pages (the first page is already there)
    final int pagesToAdd = MAX_HOME_SCREEN_PAGES - 1 - otherPages.size();
    // With more than 116 visible apps (8 + 9 × 12), pagesToAdd is negative. No padding is added
    // then, and the result has more than 10 pages.
    for (int i = 0; i < pagesToAdd; i++) {
      pagedDefaultAppsBuilder.add(ImmutableList.of());
    }
    return pagedDefaultAppsBuilder.build();
  }

  @Nonnull
  @VisibleForTesting
  ImmutableList<ImmutableList<AppId>> getAvailableHomeScreenApps(
      final ImmutableList<ImmutableList<AppId>> homeScreenApps, final ImmutableList<UserAppConfig> availableApps
  ) {
    // A set makes each membership test constant time while every id on every page is checked.
    final ImmutableSet<AppId> availableAppIds =
        availableApps.stream().map(UserAppConfig::getAppId).collect(ImmutableSet.toImmutableSet());
    // Page order and page count are kept. A page whose apps are all unavailable stays as an empty
    // page.
    return homeScreenApps
        .stream()
        .map(page -> page.stream().filter(availableAppIds::contains).collect(ImmutableList.toImmutableList()))
        .collect(ImmutableList.toImmutableList());
  }

  @Nonnull
  @VisibleForTesting
  ImmutableList<AppId> getAdditionalForcedApps(
      final ImmutableList<ImmutableList<AppId>> homeScreenApps, final ImmutableList<UserAppConfig> availableApps,
      final AdaExternalAppConfigClient client
  ) {
    // Every app id already on any page, regardless of the page it is on.
    final ImmutableSet<AppId> validUserAppIdsSet = homeScreenApps
        .stream()
        .flatMap(Collection::stream)
        .collect(ImmutableSet.toImmutableSet());

    // The result keeps the order of availableApps, which is the order in which forced apps fill
    // free slots.
    return availableApps.stream()
        .filter(app -> app.visit(new IsForcedAppVisitor(client)))
        .map(UserAppConfig::getAppId)
        .filter(Predicate.not(validUserAppIdsSet::contains))
        .collect(ImmutableList.toImmutableList());
  }

  /**
   * Decides per app kind whether an app must appear on the home screen for the requested client.
   */
  private static final class IsForcedAppVisitor implements UserAppConfig.Visitor<Boolean> {

    private final AdaExternalAppConfigClient _requestedClient;

    private IsForcedAppVisitor(final AdaExternalAppConfigClient requestedClient) {
      _requestedClient = requestedClient;
    }

    @Nonnull
    @Override
    public Boolean visitCoreApp(final UserCoreAppConfig config) {
      return config.getInitialVisibility() == InitialVisibility.FORCED;
    }

    @Nonnull
    @Override
    public Boolean visitExternalApp(final UserExternalAppConfig config) {
      // && binds tighter than ||. An external app is forced if it is marked FORCED, or if a mobile
      // client asks and the app's client set is exactly MOBILE alone. An app set up for both
      // mobile and desktop is therefore not forced by the second rule.
      return config.getInitialVisibility() == InitialVisibility.FORCED
          || _requestedClient == AdaExternalAppConfigClient.MOBILE
          && config.getClients().equals(Set.of(AdaExternalAppConfigClient.MOBILE));
    }
  }
}
