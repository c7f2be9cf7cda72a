/*
 * Declares the localized mail subjects, looked up under the "Email/Constants/" key prefix with
 * English defaults. The activation mail reads them through a proxy created for the receiver's
 * language.
 */
package de.braretix.onx.mail.i18n;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Fixed texts of the freemarker mails.
 */
@I18nService.ServerOnly
@Properties.KeyPrefix("Email/Constants/")
public interface EmailConstants extends DynamicPropertyConstants {

  @Nonnull
  @Properties.DefaultValue("Reset your password")
  String resetPasswordSubject();

  @Nonnull
  @Properties.DefaultValue("Activate your account")
  String activationLinkSubject();
}
