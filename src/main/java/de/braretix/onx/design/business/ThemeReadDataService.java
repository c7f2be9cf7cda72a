/*
 * Looks up themes by id or returns the default theme; either result may be null, so callers must
 * check it.
 */
package de.braretix.onx.design.business;

import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@Deprecated
public interface ThemeReadDataService {
  @CheckForNull
  Theme getById(@Nonnull ThemeId themeId);

  @CheckForNull
  Theme getDefaultTheme();
}
