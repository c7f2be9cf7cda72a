package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

/**
 * The model of a mail: to whom it goes and its subject. The implementing class names its template
 * by {@link MailTemplatePath}.
 */
public interface DefaultMailModel {

  @Nonnull
  MailReceiver getReceiver();

  @Nonnull
  String getSubject();
}
