/*
 * Lists three kinds of identifier, each with a short name, and all of them share the comma
 * delimiter.
 */
package de.braretix.onx.common.server.model;

import javax.annotation.Nonnull;

public enum IdType {

  NOTIFICATION_ID("NOTIFICATION"), PERSON_ID("PERSON"), THEME_ID("THEME");

  private static final String DELIMITER = ",";

  private final String _name;

  IdType(@Nonnull final String name) {
    _name = name;
  }

  @Nonnull
  public String getDelimiter() {
    return DELIMITER;
  }

  @Nonnull
  public String getName() {
    return _name;
  }
}
