/*
 * Sends mail from an EMailTemplate, which may throw SendMailException, or from a person plus a
 * ready subject and text.
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;

public interface MailManager {
  void sendMail(@Nonnull final EMailTemplate template)
      throws SendMailException;

  void sendMail(@Nonnull final DBPerson recipient, @Nonnull final String subject, @Nonnull final String text, @Nonnull final MailType mailType);
}
