/*
 * Adds an HTML part to an EMailTemplate: the inherited type and context serve as the text part,
 * while a separate MailType and MailTemplateContext describe the HTML part. The subject is
 * literal, so the superclass sets the subject type to STATIC.
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.person.model.DBPerson;

import java.util.Collection;

import javax.annotation.Nonnull;

public class MultipartEMailTemplate extends EMailTemplate {
  public MultipartEMailTemplate(
      @Nonnull final MailType textType,
      @Nonnull final MailType htmlType,
      @Nonnull final MailTemplateContext textContext,
      @Nonnull final MailTemplateContext htmlContext,
      @Nonnull final String subject,
      @Nonnull final Collection<DBPerson> recipients) {
    super(textType, textContext, subject, recipients);
    
    _htmlType = htmlType;
    _htmlContext = htmlContext;
  }

  @Nonnull
  public MailType getHtmlType() {
    return _htmlType;
  }
  
  @Nonnull
  public MailTemplateContext getHtmlContext() {
    return _htmlContext;
  }
  
  private final MailType _htmlType;
  private final MailTemplateContext _htmlContext;
}
