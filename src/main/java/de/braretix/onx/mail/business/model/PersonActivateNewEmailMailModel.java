package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

/**
 * Mail to a new email address with the link that confirms it.
 */
@MailTemplatePath("personactivatenewemailmail/personactivatenewemailmail.ftl")
public interface PersonActivateNewEmailMailModel extends DefaultMetroMailModel {

  @Nonnull
  String getActivationUrl();

  @Nonnull
  String getNewEmailAddress();
}
