/*
 * Gives server code typed access to message and constant interfaces for one fixed locale. Each
 * accessor asks a lazily filled map for the proxy of its interface. The map's create hook has the
 * I18nService build that proxy in this instance's locale.
 */
package de.braretix.onx.common.business.impl;

import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.property.marker.DynamicProperty;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.design.shared.model.ThemeI18nMessages;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.notifications.shared.i18n.NotificationCenterMessages;
import de.braretix.onx.person.shared.i18n.ProfileConstants;

import javax.annotation.Nonnull;

final class ServerLocalizedMessagesImpl implements ServerLocalizedMessages {

	/**
	 * The anonymous create reads _i18nService and _locale when it is called, not at construction.
	 * It therefore works even though this initializer runs before the constructor sets those
	 * fields.
	 */
	private final ValueOfMap<Class<? extends DynamicProperty>, DynamicProperty> _cache = new ValueOfMap<Class<? extends DynamicProperty>, DynamicProperty>() {

		@Override
		protected DynamicProperty create(final Class<? extends DynamicProperty> key) {
			return _i18nService.createProxy(key, _locale);
		}
	};

	private final I18nService _i18nService;
	private final String _locale;

	/**
	 * Package-private, so only code in this package creates instances.
	 */
	ServerLocalizedMessagesImpl(@Nonnull final I18nService i18nService, @Nonnull final String locale) {
		this._i18nService = i18nService;
		this._locale = locale;
	}

	@Nonnull
	@SuppressWarnings("unchecked")
	private <T extends DynamicProperty> T getProxy(@Nonnull final Class<T> interfaceType) {
		// The unchecked cast relies on each entry having been created by create for that same
		// interface key.
		return (T) _cache.get(interfaceType);
	}

	@Override
	public ProfileConstants profileConstants() {
		return getProxy(ProfileConstants.class);
	}

	@Override
	public BasicConstants basicConstants() {
		return getProxy(BasicConstants.class);
	}

	@Override
	@Nonnull
	public NotificationCenterMessages notificationCenterMessages() {
		return getProxy(NotificationCenterMessages.class);
	}

	@Override
	public com.ellebex.toro.common.shared.i18n.BasicConstants basicConstantsOld() {
		// An interface with the same simple name from another package; its class object is a
		// separate cache key, so it gets its own proxy apart from basicConstants().
		return getProxy(com.ellebex.toro.common.shared.i18n.BasicConstants.class);
	}

	@Override
	public AdministrationMessages administration() {
		return getProxy(AdministrationMessages.class);
	}

	@Override
	public CsvExportConstants csvExportConstants() {
		return getProxy(CsvExportConstants.class);
	}

	@Override
	public ThemeI18nMessages themeI18nMessages() {
		return getProxy(ThemeI18nMessages.class);
	}

	@Override
	public ImportMessages importMessages() {
		return getProxy(ImportMessages.class);
	}

	@Override
	public String getLocale() {
		return _locale;
	}

}
