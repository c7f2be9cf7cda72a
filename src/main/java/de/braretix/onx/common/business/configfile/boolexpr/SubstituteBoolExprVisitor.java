/*
 * Replaces each variable node with the expression that the supplied function returns for its name
 * and parameter. When the function returns null, the variable is kept unchanged.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;

final class SubstituteBoolExprVisitor extends AbstractSubstituteBoolExprVisitor {
  private final Function<? super NameAndParam, ? extends BoolExpr> _substituteFunction;

  public SubstituteBoolExprVisitor(@Nonnull final Function<? super NameAndParam, ? extends BoolExpr> substituteFunction) {
    super();
    _substituteFunction = substituteFunction;
  }

  @Override
  public BoolExpr visit(final VarExpr expr) {
    return MoreObjects.firstNonNull(_substituteFunction.apply(expr._nameAndParam), expr);
  }

}
