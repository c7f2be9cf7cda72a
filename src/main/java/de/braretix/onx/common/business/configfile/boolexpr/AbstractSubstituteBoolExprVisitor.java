/*
 * Subclasses supply only the VarExpr case. The And, Or and Not cases recurse into their children
 * and rebuild the node at its original position. Constants pass through as the same object.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.collect.ImmutableSet;

/**
 * Rebuilds an expression with every variable replaced by what {@link #visit(VarExpr)} returns.
 * Operators keep their positions.
 */
public abstract class AbstractSubstituteBoolExprVisitor implements BoolExprVisitor<BoolExpr> {

    @Override
    public BoolExpr visit(final AndExpr expr) {
        return new AndExpr(expr.getPos(), substituteAll(expr._exprs));
    }

    @Override
    public BoolExpr visit(final NotExpr expr) {
        // Builds the rebuilt negation through the BoolExpr.not factory rather than constructing a
        // NotExpr directly.
        return BoolExpr.not(expr.getPos(), expr._expr.accept(this));
    }

    @Override
    public BoolExpr visit(final OrExpr expr) {
        return new OrExpr(expr.getPos(), substituteAll(expr._exprs));
    }

    @Override
    public BoolExpr visit(final ConstExpr expr) {
        return expr;
    }

    /**
     * The substituted children are collected into an ImmutableSet, so children that become equal
     * collapse into one. For example, (a and b) with both a and b mapped to c yields an AndExpr
     * over the single child c.
     */
    private ImmutableSet<BoolExpr> substituteAll(final ImmutableSet<BoolExpr> exprs) {
        final ImmutableSet.Builder<BoolExpr> result = ImmutableSet.builder();
        for (final BoolExpr e : exprs) {
            result.add(e.accept(this));
        }
        return result.build();
    }

}
