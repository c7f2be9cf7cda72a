/*
 * Lists the error text and end date that the failed-import template reads, besides the shared mail
 * parts.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Mail about a failed import.
 */
@MailTemplatePath("importfailedmail/importfailedmail.ftl")
public interface ImportFailedMailModel extends DefaultMetroMailModel {

  @CheckForNull
  String getError();

  @Nonnull
  String getEndDate();
}
