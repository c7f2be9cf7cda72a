/*
 * Wraps a single boolean from a configuration file as a node, optionally tagged with its file
 * position. assertBoolean passes by returning the node itself, and equality, hashing and text all
 * go by the boolean alone.
 */
package de.braretix.onx.common.business.configfile.nodes;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.business.configfile.AbstractConfJsonNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.container.business.OptionType;

import javax.annotation.Nullable;

public class BooleanNode extends AbstractConfJsonNode {

  private final boolean _value;

  /**
   * The shared constants carry no position, but equality ignores position, so FALSE equals any
   * parsed false node.
   */
  @VisibleForTesting
  public static final BooleanNode FALSE = new BooleanNode(null, false);

  @VisibleForTesting
  public static final BooleanNode TRUE = new BooleanNode(null, true);

  public BooleanNode(@Nullable final ConfFilePosition pos, final boolean value) {
    super(pos);
    this._value = value;
  }

  public boolean getValue() {
    return _value;
  }

  @Override
  public BooleanNode assertBoolean() throws OptionType.OptionTypeException {
    return this;
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj
           || obj != null
               && obj instanceof BooleanNode
               && _value == ((BooleanNode)obj)._value;
  }

  @Override
  public int hashCode() {
    // This is the same hash as Boolean's, 1231 for true and 1237 for false, so equal nodes hash
    // alike.
    return Boolean.valueOf(_value).hashCode();
  }

  @Override
  public String toString() {
    return String.valueOf(_value);
  }

}
