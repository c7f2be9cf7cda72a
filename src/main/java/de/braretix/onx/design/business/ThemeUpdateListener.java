/*
 * Callback told the id of an updated theme and whether it is the default theme.
 */
package de.braretix.onx.design.business;

import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ThemeUpdateListener {
  void onThemeUpdated(final ThemeId themeId, final boolean isDefault);
}
