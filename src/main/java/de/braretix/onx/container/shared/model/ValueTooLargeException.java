package de.braretix.onx.container.shared.model;

/**
 * Thrown when a value is larger than allowed.
 */
public class ValueTooLargeException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public ValueTooLargeException(final String message) {
      super(message);
   }
}
