package de.braretix.onx.mail.business.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface HeaderMailModel {

  @Nonnull
  String getPlatformName();

  /**
   * The image path of the header logo, null without a logo.
   */
  @CheckForNull
  String getLogoPath();

  /**
   * For models that carry a header with platform name and logo.
   */
  interface HasHeaderMailModel {

    @Nonnull
    HeaderMailModel getHeader();
  }
}
