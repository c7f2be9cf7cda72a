package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.EnumWithLongId;

/**
 * Defines the fixed location where a component can be attached to.
 */
public enum ComponentPosition implements EnumWithLongId {

  /** Top left in a two column view. */
  TOP_LEFT(1),

  /** Top right in a two column view. */
  TOP_RIGHT(2),

  /** Center in a one column view. */
  CENTER(3),

  /** Bottom left in a two column view. */
  BOTTOM_LEFT(4),

  /** Bottom right in a two column view. */
  BOTTOM_RIGHT(5);

  private final long _id;

  /**
   * Ids are fixed per constant, independent of declaration order. Reordering constants does not
   * change getId.
   */
  private ComponentPosition(final long id) {
    _id = id;
  }

  @Override
  public long getId() {
    return _id;
  }

}
