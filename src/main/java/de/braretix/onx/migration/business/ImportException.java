package de.braretix.onx.migration.business;

/**
 * Thrown when an import can't be run or can't read its source.
 */
public class ImportException extends Exception {

  private static final long serialVersionUID = 1L;

  public ImportException(final String message) {
    super(message);
  }

  public ImportException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public ImportException(final Throwable cause) {
    super(cause);
  }
}
