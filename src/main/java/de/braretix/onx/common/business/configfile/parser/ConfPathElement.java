/*
 * One step of a config path: a word plus a condition that test evaluates against an
 * ImmutableBoolContext. A null word becomes the empty string and a null condition becomes
 * BoolExpr.trueConst for the same position. Equality and hash use only word and condition, never
 * the position, so equal steps from different lines match.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Strings;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.ImmutableBoolContext;
import de.braretix.onx.common.business.configfile.pathmatcher.PathElement;

import java.util.Arrays;

import javax.annotation.Nullable;

public final class ConfPathElement extends ConfFileNode implements PathElement<ImmutableBoolContext> {

	private final String _word;
	private final BoolExpr _condition;

	private final Object[] _hashObjects;

	public ConfPathElement(@Nullable final ConfFilePosition pos, @Nullable final String word,
			@Nullable final BoolExpr condition) {
		super(pos);
		_word = Strings.nullToEmpty(word);
		_condition = condition != null ? condition : BoolExpr.trueConst(pos);
		// Word and condition are kept in one array so hashCode and equals read the same two values
		// and stay consistent.
		_hashObjects = new Object[] { _word, _condition };
	}

	public ConfPathElement(@Nullable final ConfFilePosition pos, @Nullable final String word) {
		this(pos, word, null);
	}

	@Override
	public String getWord() {
		return _word;
	}

	@Override
	public boolean test(final ImmutableBoolContext context) {
		return _condition.eval(context);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(_hashObjects);
	}

	@Override
	public boolean equals(final Object obj) {
		return this == obj || (obj != null && obj instanceof ConfPathElement
				&& Arrays.equals(_hashObjects, ((ConfPathElement) obj)._hashObjects));
	}

	@Override
	public String toString() {
		// Shows only the word; two elements with the same word but different conditions print
		// alike.
		return new StringBuilder("PathElement [").append(_word).append("]").toString();
	}

}
