/*
 * Conjunction over an immutable set of operands, so duplicate operands collapse into one. eval
 * folds constants: a FALSE operand ends evaluation, TRUE operands are dropped, and conjunctions
 * returned by operands are flattened into this one. Equality and hashing compare only the operand
 * set, not the position.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class AndExpr extends BoolExpr{

    final ImmutableSet<BoolExpr> _exprs;

    AndExpr(@Nullable ConfFilePosition pos, @Nonnull ImmutableSet<BoolExpr> exprs) {
    	super(pos);
        this._exprs = exprs;
    }

    @Override
	public int hashCode() {
        return Objects.hashCode(_exprs);
    }

    @Override
	public boolean equals(Object obj) {
        return this == obj || (obj != null && (obj instanceof AndExpr)
                && Objects.equal(_exprs, ((AndExpr) obj)._exprs));
    }

    @Override
	public String toString() {
        // An empty conjunction prints as TRUE, matching how and() treats empty input; otherwise
        // the operands are joined as "(a and b)".
        if (_exprs.isEmpty()) {
            return TRUE.toString();
        } else {
            StringBuilder b = new StringBuilder();
            b.append("("); //$NON-NLS-1$

            boolean first = true;
            for (BoolExpr e : _exprs) {
                if (!first)
                    b.append(" and "); //$NON-NLS-1$
                b.append(e);
                first = false;
            }
            b.append(")"); //$NON-NLS-1$
            return b.toString();
        }
    }

    @Override
	public BoolExpr eval(EvalContext context) throws EvalException {
        // A literal FALSE operand is found before any operand is evaluated, so in that case no
        // other operand's eval runs or throws.
        for (BoolExpr e : _exprs) {
            if (FALSE.equals(e)) {
                return e;
            }
        }

        ImmutableSet.Builder<BoolExpr> resultBuilder = ImmutableSet.builder();
        for (BoolExpr e : _exprs) {
            BoolExpr r = e.eval(context);
            if (FALSE.equals(r)) {
                return r;
            } else {
				if (r instanceof AndExpr) {
					resultBuilder.addAll(((AndExpr)r)._exprs);
				} else {
				    if (!TRUE.equals(r))
				        resultBuilder.add(r);
				}
			}
        }
        ImmutableSet<BoolExpr> result = resultBuilder.build();
        // Returning this when nothing changed keeps the original instance and its position.
        // Otherwise and() rebuilds the result: an empty set gives TRUE and a single operand is
        // returned alone. For example, (a and TRUE and b) with variables left unresolved yields
        // the set {a, b}, which differs from the original set, so a new (a and b) is returned.
        if (_exprs.equals(result)) { // no simplification
            return this;
        } else {
            return and(this.getPos(), result);
        }
    }

    @Override
	public void checkVariables(Set<String> allowedVariables) throws LoadConfigFileException {
        for (BoolExpr e : _exprs) {
			e.checkVariables(allowedVariables);
		}
    }

    @Override
	public <T> T accept(BoolExprVisitor<T> visitor) {
        return visitor.visit(this);
    }

}
