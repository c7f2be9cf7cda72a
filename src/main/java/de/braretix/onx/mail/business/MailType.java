/*
 * Enumerates mail kinds, each holding a MailTemplateResolver that picks its template from
 * CommonMails; the enum's own getTemplateString just delegates to that resolver. STATIC and
 * IMPORTED_USER_GREETING return an empty string, and only REPORT_BLOCKED_PERSON reads from
 * CommonMails.
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.mail.i18n.CommonMails;

import javax.annotation.Nonnull;

public enum MailType implements MailTemplateResolver {
  /**
   * A static template string; resolves to an empty template.
   */
  STATIC(new MailTemplateResolver() {
    @Override
    public String getTemplateString(final CommonMails commonMails) {
      return "";
    }
  }),
  
  REPORT_BLOCKED_PERSON(new MailTemplateResolver() {
    @Override
    public String getTemplateString(final CommonMails commonMails) {
        return commonMails.reportBlockedPerson();
    }
  }),
  
  /**
   * A greeting e-mail for imported users.
   */
  IMPORTED_USER_GREETING(new MailTemplateResolver() {
    @Override
    public String getTemplateString(final CommonMails commonMails) {
        return "";
    }
  }),
  
  /**
   * The lone semicolon ends the constant list so the field and constructor can follow; new kinds
   * go above it.
   */
  ;
  
  private final MailTemplateResolver _mailTemplateResolver;
  
  private MailType(@Nonnull final MailTemplateResolver mailTemplateResolver) {
    _mailTemplateResolver = mailTemplateResolver; 
  }

  @Override
  public String getTemplateString(final CommonMails commonMails) {
    return _mailTemplateResolver.getTemplateString(commonMails);
  }
}
