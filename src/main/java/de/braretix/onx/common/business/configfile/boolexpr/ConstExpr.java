/*
 * Boolean literal node of the expression tree: it holds a fixed value, evaluates to itself, has no
 * variables to check, and compares equal to any other constant with the same value regardless of
 * its file position.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import java.util.Set;

import javax.annotation.Nullable;

public final class ConstExpr extends BoolExpr {
  private final boolean _value;

  ConstExpr(@Nullable final ConfFilePosition pos, final boolean value) {
    super(pos);
    _value = value;
  }

  @Override
  public String toString() {
    return _value ? "true" : "false";
  }

  @Override
  public int hashCode() {
    // Same hash values as Boolean.hashCode, which keeps hashing consistent with equals comparing
    // only the value.
    return _value ? 1231 : 1237;
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj || (obj != null && obj instanceof ConstExpr && _value == ((ConstExpr) obj)._value);
  }

  public boolean isValue() {
    return _value;
  }

  @Override
  public void checkVariables(final Set<String> allowedVariables) throws LoadConfigFileException {
    // nothing to check
  }

  @Override
  public <T> T accept(final BoolExprVisitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public BoolExpr eval(final EvalContext context) throws EvalException {
    return this;
  }

}
