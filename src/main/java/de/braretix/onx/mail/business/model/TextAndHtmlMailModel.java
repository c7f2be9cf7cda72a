package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

/**
 * A text with its HTML form.
 */
public interface TextAndHtmlMailModel {

  @Nonnull
  String getText();

  @Nonnull
  String getHtml();
}
