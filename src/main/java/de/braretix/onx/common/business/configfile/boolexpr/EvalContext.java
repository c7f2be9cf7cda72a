package de.braretix.onx.common.business.configfile.boolexpr;

import javax.annotation.Nonnull;

/**
 * Resolves a variable during a (partial) evaluation to a constant or to another expression.
 */
@FunctionalInterface
public interface EvalContext {

    @Nonnull
    BoolExpr eval(@Nonnull VarExpr varExpr) throws EvalException;

}
