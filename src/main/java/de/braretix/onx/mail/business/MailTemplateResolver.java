/*
 * Maps the CommonMails message set to a template string for one mail kind.
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.mail.i18n.CommonMails;

import javax.annotation.Nonnull;

public interface MailTemplateResolver {
  
  @Nonnull
  String getTemplateString(@Nonnull final CommonMails commonMails);
}
