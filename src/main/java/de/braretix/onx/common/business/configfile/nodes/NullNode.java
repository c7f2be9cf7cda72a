/*
 * Stands for a parsed JSON null and passes the null check by returning itself.
 */
package de.braretix.onx.common.business.configfile.nodes;

import de.braretix.onx.common.business.configfile.AbstractConfJsonNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.container.business.OptionType;

import javax.annotation.Nullable;

/**
 * The JSON value null. All null nodes are equal, whatever their position.
 */
public class NullNode extends AbstractConfJsonNode {

  public NullNode(@Nullable final ConfFilePosition pos) {
    super(pos);
  }

  @Override
  public NullNode assertNull() throws OptionType.OptionTypeException {
    return this;
  }

  @Override
  public boolean equals(final Object obj) {
    // Uses instanceof and ignores the position, so a null node from any place in the file equals
    // any other.
    return obj instanceof NullNode;
  }

  @Override
  public int hashCode() {
    // A constant hash agrees with that equals, so all null nodes share one hash bucket.
    return 0;
  }

  @Override
  public String toString() {
    // Renders as the bare JSON literal, without the position.
    return "null";
  }

}
