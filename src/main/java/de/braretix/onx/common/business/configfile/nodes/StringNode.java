/*
 * Wraps a string from a configuration file as a node. Equality and hashing go by the text alone,
 * so nodes at different positions compare equal, which lets MapNode use them as keys.
 */
package de.braretix.onx.common.business.configfile.nodes;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.business.configfile.AbstractConfJsonNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.container.business.OptionType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class StringNode extends AbstractConfJsonNode {

  private final String _value;

  public StringNode(@Nullable final ConfFilePosition pos, @Nonnull final String value) {
    super(pos);
    this._value = value;
  }

  @Nonnull
  @VisibleForTesting
  public static StringNode create(@Nonnull final String value) {
    // The node is given a null position.
    return new StringNode(null, value);
  }

  @Nonnull
  public String getValue() {
    return _value;
  }

  @Override
  public StringNode assertString() throws OptionType.OptionTypeException {
    return this;
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj
           || obj != null
               && obj instanceof StringNode
               && _value.equals(((StringNode)obj)._value);
  }

  @Override
  public int hashCode() {
    return _value.hashCode();
  }

  @Override
  public String toString() {
    // The text is wrapped in double quotes as it stands, so the value ab prints as "ab", with no
    // escaping of any quotes inside it.
    return "\"" + _value + "\"";
  }

}
