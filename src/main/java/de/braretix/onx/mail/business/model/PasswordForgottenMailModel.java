package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

/**
 * Mail with the link to reset the password.
 */
@MailTemplatePath("passwordforgottenmail/passwordforgottenmail.ftl")
public interface PasswordForgottenMailModel extends DefaultMetroMailModel {

  @Nonnull
  String getResetPasswordPath();

  @Nonnull
  String getPlatformName();

  /**
   * Whether to tell that the account is not active yet.
   */
  boolean isShowInActiveText();
}
