package de.braretix.onx.design.business;

import de.braretix.onx.design.persistence.model.DBTheme;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Deprecated
public interface ThemeWriteDataService {

  @Nonnull
  ThemeId createTheme(@Nullable String name);

  /**
   * Replaces the name and all attributes of the stored theme; the default flag is not written.
   */
  void updateTheme(@Nonnull DBTheme theme);

  void setDefaultTheme(@Nonnull ThemeId themeId);
}
