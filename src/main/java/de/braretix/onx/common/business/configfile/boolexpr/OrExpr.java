/*
 * Disjunction node over a set of subexpressions: evaluation short-circuits on true, drops false
 * members and flattens nested disjunctions. An empty member set prints as false. Equality and
 * hashing use only the member set, not the position.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class OrExpr extends BoolExpr {
  final ImmutableSet<BoolExpr> _exprs;

  OrExpr(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableSet<BoolExpr> exprs) {
    super(pos);
    _exprs = exprs;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_exprs);
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj || (obj != null && obj instanceof OrExpr && Objects.equal(_exprs, ((OrExpr) obj)._exprs));
  }

  @Override
  public String toString() {
    // No members means no term can be true, so it prints as the false constant.
    if (_exprs.isEmpty()) {
      return BoolExpr.FALSE.toString();
    }
    final StringBuilder b = new StringBuilder();
    b.append("(");
    boolean first = true;
    for (final BoolExpr e : _exprs) {
      if (!first) {
        b.append(" or ");
      }
      b.append(e);
      first = false;
    }
    b.append(")");
    return b.toString();
  }

  @Override
  public BoolExpr eval(final EvalContext context) throws EvalException {
    // A cheap first pass: a member already equal to TRUE decides the result without evaluating any
    // other member.
    for (final BoolExpr e : _exprs) {
      if (TRUE.equals(e)) {
        return e;
      }
    }
    final ImmutableSet.Builder<BoolExpr> resultBuilder = ImmutableSet.builder();
    for (final BoolExpr e : _exprs) {
      final BoolExpr r = e.eval(context);
      if (TRUE.equals(r)) {
        return r;
      }
      // A reduced nested disjunction is flattened into this one, e.g. a or (b or c) becomes the
      // member set {a, b, c}.
      if (r instanceof OrExpr) {
        for (final BoolExpr rr : ((OrExpr) r)._exprs) {
          resultBuilder.add(rr);
        }
      } else if (!FALSE.equals(r)) {
        resultBuilder.add(r);
      }
    }
    final ImmutableSet<BoolExpr> result = resultBuilder.build();
    // Returning this when evaluation changed nothing keeps the existing node instead of building
    // an equal new one.
    if (_exprs.equals(result)) {
      return this;
    }
    return or(getPos(), result);
  }


  @Override
  public void checkVariables(final Set<String> allowedVariables) throws LoadConfigFileException {
    for (final BoolExpr e : _exprs) {
      e.checkVariables(allowedVariables);
    }
  }

  @Nonnull
  public ImmutableSet<BoolExpr> getExprs() {
    return _exprs;
  }

  @Override
  public <T> T accept(final BoolExprVisitor<T> visitor) {
    return visitor.visit(this);
  }
}
