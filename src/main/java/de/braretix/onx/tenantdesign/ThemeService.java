/*
 * Assembles a tenant's theme from three sources: theme attributes stored per tenant, the logo id
 * from the tenant record, and per-app colors from the Ada core-app configuration, with defaults
 * for apps that have none. getTheme is the entry point. getLegacyTheme converts its result into
 * the older design Theme model, or falls back to the legacy service's default theme. Writes go
 * straight to the tenant theme DAO.
 */
package de.braretix.onx.tenantdesign;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.ada.AdaAppConfigService;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.tenantdesign.model.TenantThemeAttribute;
import de.braretix.onx.tenantdesign.model.Theme;
import de.braretix.onx.tenantdesign.persistence.TenantThemeDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ThemeService {

	private final TenantDAO _tenantDAO;
	private final TenantThemeDao _tenantThemeDao;
	private final de.braretix.onx.design.business.ThemeService _legacyThemeService;
	private final Settings _settings;
	private final AdaAppConfigService _adaAppConfigService;

	@Autowired
	public ThemeService(TenantDAO tenantDao, TenantThemeDao tenantThemeDao,
			de.braretix.onx.design.business.ThemeService legacyThemeService, Settings settings,
			AdaAppConfigService adaAppConfigService) {
		this._tenantDAO = tenantDao;
		this._tenantThemeDao = tenantThemeDao;
		this._legacyThemeService = legacyThemeService;
		this._settings = settings;
		this._adaAppConfigService = adaAppConfigService;
	}

	/**
	 * Get theme model for the given tenant.
	 * 
	 * @return the theme model (Theme), null if no Theme exists for given tenant
	 */
	public @CheckForNull Theme getTheme(TenantId tenantId) {
		List<TenantThemeAttribute> tenantThemeAttributes = _tenantThemeDao.getTenantThemeAttributes(tenantId);

		// A tenant with no stored attributes has no theme at all, which is signalled by null
		// rather than by defaults.
		if (tenantThemeAttributes.isEmpty()) {
			return null;
		}

		// Null both when the tenant row is missing and when it has no logo.
		String logoId = _tenantDAO.get(tenantId).map(Tenant::getLogoId).orElse(null);
		// A theme needs a GLOBAL_HIGHLIGHT_COLOR attribute. If attributes exist but this one is
		// missing, the call throws NoSuchElementException. If there are duplicates, the first in
		// DAO order wins.
		String globalHighlightColor = tenantThemeAttributes.stream()
				.filter(attribute -> attribute.getThemeAttribute().equals("GLOBAL_HIGHLIGHT_COLOR")).findFirst()
				.orElseThrow(
						() -> new NoSuchElementException("No GLOBAL_HIGHLIGHT_COLOR for tenantId: '"
								+ tenantId + "'!"))
				.getThemeValue();

		Map<CoreApp, String> appColors = new HashMap<>();
		// List.of gives an unmodifiable list, so it is copied into an ArrayList before SOCIAL is
		// removed; calling remove on the original would throw UnsupportedOperationException.
		// SOCIAL therefore never gets an entry in appColors.
		List<CoreApp> apps = new ArrayList<>(List.of(CoreApp.values()));
		apps.remove(CoreApp.SOCIAL);

		// Loaded once and then searched for each app, rather than looked up once per app.
		List<DBAdaCoreAppConfig> allCoreApps = _adaAppConfigService.getCoreAppConfigs(tenantId);
		for (CoreApp app : apps) {
			Optional<DBAdaCoreAppConfig> coreAppConfigOptional = allCoreApps.stream()
					.filter(coreApp -> coreApp.getApp() == app) //
					.findFirst();

			String appColor;
			// A configured color takes precedence. For example, if only one app has a config, that
			// app keeps its configured color and every other app falls back to the default for its
			// theme attribute type. If several configs match one app, the first is used.
			if (coreAppConfigOptional.isPresent()) {
				appColor = coreAppConfigOptional.get().getAppColor();
			} else {
				appColor = app.getThemeAttributeType().accept(DefaultThemeAttributeValueFactory.INSTANCE) //
						.orElseThrow(() -> new NoSuchElementException("No APP_COLOR for app: '" + app + "'!"));
			}
			appColors.put(app, appColor);
		}

		return new Theme(tenantId, globalHighlightColor, logoId, appColors);

	}

	/**
	 * @deprecated
	 *
	 *             Returns the legacy theme for the given tenant, or the default theme.
	 */
	@Nonnull
	@Deprecated
	public de.braretix.onx.design.shared.model.Theme getLegacyTheme(@Nullable TenantId tenantId) {
		// A null tenant and a tenant without stored theme attributes both get the legacy default
		// theme.
		if (tenantId != null) {
			Theme theme = getTheme(tenantId);
			if (theme == null) {
				return _legacyThemeService.getDefaultTheme();
			} else {
				return toLegacy(theme);
			}
		} else {
			return _legacyThemeService.getDefaultTheme();
		}
	}

	public void upsertTenantThemeAttribute(TenantId tenantId, final String themeAttribute, final String themeValue) {
		_tenantThemeDao.upsertTenantThemeAttribute(tenantId, themeAttribute, themeValue);
	}

	@Nonnull
	private de.braretix.onx.design.shared.model.Theme toLegacy(final Theme theme) {
		// Every converted theme gets id -1, and the global highlight color is mapped to the
		// horizontal navigation notification count color.
		final ThemeId themeId = new ThemeId(-1L);

		ImmutableSet.Builder<ThemeAttribute> elementBuilder = ImmutableSet.builder();

		elementBuilder.add( //
				new ThemeAttribute( //
						themeId, //
						theme.getGlobalHighlightColor(), //
						ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR));

		// Each app color becomes an attribute of that app's theme attribute type; the logo id is
		// not carried into the legacy theme.
		theme.getAppColors().forEach((app, appColorValue) -> { //
			elementBuilder.add( //
					new ThemeAttribute( //
							themeId, //
							appColorValue, //
							app.getThemeAttributeType()));
		});

		return new de.braretix.onx.design.shared.model.Theme( //
				themeId, //
				null, //
				elementBuilder.build());
	}

}
