/*
 * Declares the persistence operations for themes: creating one by name and getting its new id,
 * loading one by id or as the default, rewriting a stored theme, and marking a default.
 */
package de.braretix.onx.design.persistence;

import de.braretix.onx.design.persistence.model.DBTheme;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ThemeDao {

  @Nonnull
  public ThemeId createTheme(@Nullable final String name);

  @CheckForNull
  public Theme getById(@Nonnull final ThemeId themeId);

  public void updateTheme(@Nonnull DBTheme theme);

  @CheckForNull
  public Theme getDefaultTheme();

  public void setDefaultTheme(@Nonnull ThemeId themeId);

}
