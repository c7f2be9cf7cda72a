/*
 * Visitor over the five expression kinds, returning a T from each case.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import javax.annotation.Nonnull;

public interface BoolExprVisitor<T> {

    T visit(@Nonnull AndExpr expr);

    T visit(@Nonnull NotExpr expr);

    T visit(@Nonnull OrExpr expr);

    T visit(@Nonnull ConstExpr expr);

    T visit(@Nonnull VarExpr expr);

}
