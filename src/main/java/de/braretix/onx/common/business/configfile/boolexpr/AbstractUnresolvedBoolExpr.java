/*
 * Base for expressions that wrap another expression plus extra identifying objects. Variable
 * checks, visitor dispatch and position all come from the wrapped expression, so visitors see the
 * original's structure, while subclasses supply eval. Equality needs the same concrete class, an
 * equal original and element-wise equal extra objects.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import java.util.Arrays;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Abstract wrapper to generate substituted expressions from other
 * substituted expressions keeping the original substituter.
 *
 */
public abstract class AbstractUnresolvedBoolExpr<B extends BoolExpr> extends BoolExpr{

	private final B _original;
	private final Object[] _hashObjects;
	private final int _hashCode;

	public AbstractUnresolvedBoolExpr( @Nonnull B original, @Nonnull Object... hashObjects ){
		super(original.getPos());
		this._original = original;
		this._hashObjects = hashObjects;
		// The hash is computed once, here, from the objects array as given, so its elements must
		// not change afterwards or hashCode and equals would disagree.
		this._hashCode = Arrays.hashCode(hashObjects)^original.hashCode();
	}

	@Override
	public final void checkVariables(Set<String> allowedVariables) throws LoadConfigFileException{
		_original.checkVariables(allowedVariables);
	}

	@Override
	public final <T> T accept(BoolExprVisitor<T> visitor) {
		return _original.accept(visitor);
	}

	@Override
	public final String toString(){
		return "(Unresolved Expr for "+_original+")";
	}

	@Override
	public final boolean equals(Object obj){
		return this == obj
			|| (obj != null
				&&(getClass().equals(obj.getClass()))
				&&(_original.equals(((AbstractUnresolvedBoolExpr<?>)obj)._original))
				&&Arrays.equals(
						_hashObjects,
						((AbstractUnresolvedBoolExpr<?>)obj)._hashObjects));
	}

	@Override
	public final int hashCode(){
		return _hashCode;
	}

}
