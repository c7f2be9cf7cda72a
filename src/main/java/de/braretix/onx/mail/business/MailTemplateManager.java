/*
 * Declares rendering of a template either into a plain mail bean or into a multipart HTML mail
 * bean for one recipient address. The locale may be null, and rendering problems surface as
 * SendMailException.
 */
package de.braretix.onx.mail.business;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renders mail templates for one recipient.
 */
public interface MailTemplateManager {

  @Nonnull
  MailMessageBean getMail(@Nonnull EMailTemplate template, @Nonnull String recipientAddress, @Nullable String locale)
      throws SendMailException;

  @Nonnull
  MailHtmlMessageBean getHtmlMail(@Nonnull MultipartEMailTemplate template, @Nonnull String recipientAddress,
      @Nullable String locale) throws SendMailException;
}
