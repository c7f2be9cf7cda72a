/*
 * Typed id of a delete action that passes its long value to LongId.
 */
package de.braretix.onx.common.deletion.model;

import de.braretix.onx.common.shared.model.LongId;

public final class DeleteActionId extends LongId {

  private static final long serialVersionUID = 1L;

  public DeleteActionId(final long id) {
    super(id);
  }

  @Deprecated
  public DeleteActionId() {
  }
}
