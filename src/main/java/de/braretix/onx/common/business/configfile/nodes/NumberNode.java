/*
 * Wraps a decimal number from a configuration file as a node, built either from a BigDecimal or by
 * parsing its text. assertNumber returns the node itself, and equality, hashing and text go by the
 * value alone, ignoring the position.
 */
package de.braretix.onx.common.business.configfile.nodes;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.business.configfile.AbstractConfJsonNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.container.business.OptionType;

import java.math.BigDecimal;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NumberNode extends AbstractConfJsonNode {

  private final BigDecimal _value;

  public NumberNode(@Nullable final ConfFilePosition pos, final BigDecimal value) {
    super(pos);
    this._value = value;
  }

  public NumberNode(@Nullable final ConfFilePosition pos, @Nonnull final String value) {
    // Text that is not a valid decimal makes the BigDecimal constructor throw
    // NumberFormatException.
    this(pos, new BigDecimal(value));
  }

  @Nonnull
  @VisibleForTesting
  public static NumberNode create(final String value) {
    return new NumberNode(null, value);
  }

  public BigDecimal getValue() {
    return _value;
  }

  @Override
  public NumberNode assertNumber() throws OptionType.OptionTypeException {
    return this;
  }

  @Override
  public boolean equals(final Object obj) {
    // BigDecimal equality counts scale, so nodes built from "1.0" and "1.00" are not equal.
    return this == obj
           || obj != null
               && obj instanceof NumberNode
               && _value.equals(((NumberNode)obj)._value);
  }

  @Override
  public int hashCode() {
    return _value.hashCode();
  }

  @Override
  public String toString() {
    return String.valueOf(_value);
  }

}
