package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

/**
 * The colours of a mail.
 */
public interface ThemeMailModel {

  @Nonnull
  String getButtonColor();

  @Nonnull
  String getButtonTextColor();

  @Nonnull
  String getTextColor();

  @Nonnull
  String getLinkColor();

  /**
   * For models that carry the colours.
   */
  interface HasThemeMailModel {

    @Nonnull
    ThemeMailModel getTheme();
  }
}
