package de.braretix.onx.container.shared.model;

/**
 * Thrown when a text can't be read as an id.
 */
public class IdParseException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public IdParseException(final String message) {
      super(message);
   }

   public IdParseException(final String message, final Throwable cause) {
      super(message, cause);
   }

   public IdParseException(final Throwable cause) {
      super(cause);
   }
}
