/*
 * Walks an expression tree and unions the variable names found at its VarExpr leaves. And and Or
 * merge their children's sets, Not passes its child's set through, and constants contribute an
 * empty set.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.NameAndParam;

/**
 * Collects the variables an expression uses.
 */
final class UsedVariablesBoolExprVisitor implements BoolExprVisitor<ImmutableSet<NameAndParam>> {

    /**
     * The visitor holds no state, so one shared instance serves every walk. The private
     * constructor stops other instances being made outside the class.
     */
    static final UsedVariablesBoolExprVisitor INSTANCE = new UsedVariablesBoolExprVisitor();

    private UsedVariablesBoolExprVisitor() {
    }

    @Override
    public ImmutableSet<NameAndParam> visit(final AndExpr expr) {
        return all(expr._exprs);
    }

    @Override
    public ImmutableSet<NameAndParam> visit(final NotExpr expr) {
        return expr._expr.accept(this);
    }

    @Override
    public ImmutableSet<NameAndParam> visit(final OrExpr expr) {
        return all(expr._exprs);
    }

    @Override
    public ImmutableSet<NameAndParam> visit(final ConstExpr expr) {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<NameAndParam> visit(final VarExpr expr) {
        return ImmutableSet.of(expr.getVarName());
    }

    /**
     * Names are kept once each, because the builder drops duplicates. For example, (x and (x or
     * y)) gives {x, y}.
     */
    private ImmutableSet<NameAndParam> all(final Iterable<BoolExpr> exprs) {
        final ImmutableSet.Builder<NameAndParam> result = ImmutableSet.builder();
        for (final BoolExpr e : exprs) {
            result.addAll(e.accept(this));
        }
        return result.build();
    }

}
