/*
 * Unchecked exception whose three constructors pass nothing, a message or a cause straight to
 * RuntimeException.
 */
package de.braretix.profile.migration.api.exception;

public class IllegalArgumentApiException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public IllegalArgumentApiException() {}

  public IllegalArgumentApiException(final String s) {
    super(s);
  }

  public IllegalArgumentApiException(final Throwable throwable) {
    super(throwable);
  }
}
