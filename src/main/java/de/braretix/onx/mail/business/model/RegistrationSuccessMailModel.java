/*
 * Gives the registration template a password-reset path, the platform name and the person's name,
 * besides the shared header, footer and theme.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

/**
 * Mail after a successful registration.
 */
@MailTemplatePath("registrationsuccessmail/registrationsuccessmail.ftl")
public interface RegistrationSuccessMailModel extends DefaultMetroMailModel {

  @Nonnull
  String getResetPasswordPath();

  @Nonnull
  String getPlatformName();

  @Nonnull
  String getName();
}
