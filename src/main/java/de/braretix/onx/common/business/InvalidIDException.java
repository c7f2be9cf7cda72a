/*
 * Signals that no id was given or that no object exists for an id; check turns a null lookup
 * result into this exception.
 */
package de.braretix.onx.common.business;

import de.braretix.onx.common.shared.model.Id;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class InvalidIDException extends BackendException {
  private static final long serialVersionUID = 1L;

  public InvalidIDException() {
    super("No Id provided.");
  }

  public InvalidIDException(@Nonnull final Id _id) {
    super("The Object for the id '"
        + _id
        + "' (type: '"
        + _id.getClass()
        + "') does not exist."
    );
  }

  /**
   * Returns the value unchanged when it is non-null, so a lookup can be wrapped inline.
   */
  @Nonnull
  public static <I extends Id, V> V check(@Nonnull final I id, @Nullable final V value) throws InvalidIDException {
    if (value == null) {
      throw new InvalidIDException(id);
    }
    return value;
  }
}
