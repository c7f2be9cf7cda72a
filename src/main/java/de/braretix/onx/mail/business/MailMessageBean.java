/*
 * Immutable plain-text message of subject, body text, recipient string and MailType, all set once
 * in the constructor and read back through getters; MailHtmlMessageBean adds an HTML body.
 */
package de.braretix.onx.mail.business;

import javax.annotation.Nonnull;

public class MailMessageBean {
  private final String m_subject;
  private final String m_text;
  /**
   * Kept as a plain string, unlike the person objects EMailTemplate holds.
   */
  private final String m_recipient;
  private final MailType _mailType;

  public MailMessageBean(@Nonnull final String subject,
      @Nonnull final String text,
      @Nonnull final String recipient,
      @Nonnull final MailType mailType) {
    m_subject = subject;
    m_text = text;
    m_recipient = recipient;
    _mailType = mailType;
  }

  @Nonnull
  public String getSubject() {
    return m_subject;
  }

  @Nonnull
  public String getText() {
    return m_text;
  }

  @Nonnull
  public String getRecipient() {
    return m_recipient;
  }
  
  @Nonnull
  public MailType getMailType() {
    return _mailType;
  }
}
