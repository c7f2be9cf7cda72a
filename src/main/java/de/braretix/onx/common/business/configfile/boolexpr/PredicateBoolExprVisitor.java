/*
 * Walks an expression tree and answers whether any variable in it satisfies the stop predicate.
 * Negation is looked through, constants count as no match, and conjunctions and disjunctions stop
 * at the first matching member.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class PredicateBoolExprVisitor implements BoolExprVisitor<Boolean> {
  private final Predicate<VarExpr> _stopPredicate;

  PredicateBoolExprVisitor(final Predicate<VarExpr> stopPredicate) {
    super();
    _stopPredicate = stopPredicate;
  }

  @Override
  public Boolean visit(final AndExpr expr) {
    return multi(expr._exprs.stream());
  }

  @Nonnull
  private Boolean multi(final Stream<BoolExpr> exprs) {
    // anyMatch short-circuits on the first match and returns false for an empty member set.
    return exprs.anyMatch(e -> e.accept(this));
  }

  @Override
  public Boolean visit(final NotExpr expr) {
    return expr._expr.accept(this);
  }

  @Override
  public Boolean visit(final OrExpr expr) {
    return multi(expr._exprs.stream());
  }

  @Override
  public Boolean visit(final ConstExpr expr) {
    return Boolean.FALSE;
  }

  @Override
  public Boolean visit(final VarExpr expr) {
    return _stopPredicate.test(expr);
  }
}
