package de.braretix.onx.design.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.design.shared.model.ITheme;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The default design of the platform.
 */
@Deprecated
public interface ThemeService {

  /**
   * Creates the default theme "default" if none exists.
   */
  @Nonnull
  Theme getDefaultTheme();

  @CheckForNull
  Theme getById(@Nonnull ThemeId themeId, @Nonnull AuthorizationCheckContext authorizationContext);

  @CheckForNull
  Theme getByIdUnauthorized(@Nonnull ThemeId themeId);

  @Nonnull
  Theme updateDefaultTheme(@Nonnull ITheme theme, @Nonnull AuthorizationCheckContext authCtx);

  void setDefaultThemeAttribute(@Nonnull ThemeAttribute attribute, @Nonnull AuthorizationCheckContext authCtx);

  /**
   * The default theme with only factory values.
   */
  @Nonnull
  Theme getFactoryDefaultTheme();
}
