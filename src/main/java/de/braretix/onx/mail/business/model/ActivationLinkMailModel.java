/*
 * Template model for the activation mail, giving the annotated template its activation link.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

@MailTemplatePath("activationlinkmail/activationlinkmail.ftl")
public interface ActivationLinkMailModel extends DefaultMetroMailModel {

  @Nonnull
  String getActivationLink();

}
