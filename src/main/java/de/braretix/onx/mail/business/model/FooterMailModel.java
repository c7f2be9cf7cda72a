/*
 * Footer data for mails, a platform name and a settings path, which models expose through the
 * nested HasFooterMailModel.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

public interface FooterMailModel {

  @Nonnull
  String getPlatformName();

  @Nonnull
  String getSettingsPath();

  interface HasFooterMailModel {

    @Nonnull
    FooterMailModel getFooter();

  }

}
