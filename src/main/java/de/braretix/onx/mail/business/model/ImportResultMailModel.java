package de.braretix.onx.mail.business.model;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Mail about a finished import. The errors are keyed by their translated type.
 */
@MailTemplatePath("importresultmail/importresultmail.ftl")
public interface ImportResultMailModel extends DefaultMetroMailModel {

  @Nonnull
  String getStartDate();

  @Nonnull
  String getEndDate();

  /**
   * In milliseconds.
   */
  long getDuration();

  int getProcessed();

  int getInserted();

  int getUpdated();

  int getSkipped();

  int getFailed();

  @Nonnull
  Map<String, Collection<String>> getErrors();

  int getFailedImports();

  int getSuccessfulImports();
}
