/*
 * Negation node: it wraps one subexpression and forwards variable checks to it. On evaluation it
 * simplifies the result by cancelling a double negation or flipping a constant. Equality and
 * hashing depend only on the wrapped expression, not on the position.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class NotExpr extends BoolExpr {
  final BoolExpr _expr;

  NotExpr(@Nullable final ConfFilePosition pos, @Nonnull final BoolExpr expr) {
    super(pos);
    _expr = expr;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (_expr == null ? 0 : _expr.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final NotExpr other = (NotExpr) obj;
    if (_expr == null) {
      if (other._expr != null) {
        return false;
      }
    } else if (!_expr.equals(other._expr)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "not " + _expr;
  }

  @Override
  public BoolExpr eval(final EvalContext context) throws EvalException {
    // The operand is evaluated first so that simplification works on its reduced form; e.g.
    // not(not x) with x unresolved yields x, and not(true) yields a false constant at this node's
    // position.
    final BoolExpr e = _expr.eval(context);

    if (e instanceof NotExpr) {
      return ((NotExpr) e)._expr;
    }
    if (e instanceof ConstExpr) {
      return ((ConstExpr) e).isValue() ? falseConst(getPos()) : trueConst(getPos());
    }
    // The operand stayed symbolic, so a new negation is built around the reduced operand.
    return not(getPos(), e);
  }

  @Override
  public void checkVariables(final Set<String> allowedVariables) throws LoadConfigFileException {
    _expr.checkVariables(allowedVariables);
  }

  @Override
  public <T> T accept(final BoolExprVisitor<T> visitor) {
    return visitor.visit(this);
  }

}
