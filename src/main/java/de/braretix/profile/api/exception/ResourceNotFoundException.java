/*
 * Unchecked exception for a missing resource; the exception advice turns it into a 404 with a
 * generic body and logs its message only at debug.
 */
package de.braretix.profile.api.exception;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ResourceNotFoundException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ResourceNotFoundException(final String message) {
    super(message);
  }

}
