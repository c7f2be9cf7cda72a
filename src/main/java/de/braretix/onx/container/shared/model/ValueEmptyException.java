package de.braretix.onx.container.shared.model;

/**
 * Thrown when a value is null or empty.
 */
public class ValueEmptyException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public ValueEmptyException(final String message) {
      super(message);
   }
}
