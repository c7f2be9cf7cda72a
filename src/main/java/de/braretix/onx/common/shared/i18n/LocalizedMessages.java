/*
 * Gathers each area's localized text interfaces behind one type whose getters are all marked
 * non-null, so callers reach every message group from a single object.
 */
package de.braretix.onx.common.shared.i18n;

import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.design.shared.model.ThemeI18nMessages;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.person.shared.i18n.ProfileConstants;

import javax.annotation.Nonnull;

public interface LocalizedMessages {

	@Nonnull
	public BasicConstants basicConstants();

	@Nonnull
	public ProfileConstants profileConstants();

	/**
	 * Fully qualified because its simple name clashes with BasicConstants in this package.
	 */
	@Nonnull
	public com.ellebex.toro.common.shared.i18n.BasicConstants basicConstantsOld();

	@Nonnull
	public AdministrationMessages administration();

	@Nonnull
	public ThemeI18nMessages themeI18nMessages();

	@Nonnull
	public ImportMessages importMessages();
}
