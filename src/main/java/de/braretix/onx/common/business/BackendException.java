/*
 * Callers must declare or catch it, because it extends Exception rather than RuntimeException.
 * Each constructor passes its message and cause straight to the superclass.
 */
package de.braretix.onx.common.business;

/**
 * Checked exception of the backend services.
 */
public class BackendException extends Exception {

  private static final long serialVersionUID = 1L;

  public BackendException() {
    super();
  }

  public BackendException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public BackendException(final String message) {
    super(message);
  }

  public BackendException(final Throwable cause) {
    super(cause);
  }
}
