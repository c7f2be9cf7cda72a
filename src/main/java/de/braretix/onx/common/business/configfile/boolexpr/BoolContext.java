package de.braretix.onx.common.business.configfile.boolexpr;

import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;

/**
 * Gives the truth value of a variable of a boolean expression.
 */
public interface BoolContext {

    boolean getValueOf(@Nonnull NameAndParam variableName) throws EvalException;

    /**
     * Whether the values never change, so the context can be compared and used as a key. (Having
     * two methods, this is no functional interface: a lambda passed to BoolExpr.eval is an
     * {@link EvalContext}.)
     */
    boolean isImmutable();

}
