package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;

import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * the role an object has, including it's behavior.
 */
@ParametersAreNonnullByDefault
public class AuthorityModel implements Serializable {

	/**
	 * Each constant fixes three flags, given as visible, default, forced in the constructor's
	 * order.
	 */
	public enum Modifier {
		/**
		 * HIDDEN is the only constant that is not visible. FORCED and HIDDEN are the forced ones,
		 * and only DEFAULT is default.
		 */
		DEFAULT(true, true, false), FORCED(true, false, true), HIDDEN(false, false, true), NONE(true, false, false),;

		private final boolean _visible;

		private final boolean _default;

		private final boolean _forced;

		Modifier(final boolean isVisible, final boolean isDefault, final boolean isForced) {
			_visible = isVisible;
			_default = isDefault;
			_forced = isForced;
		}

		public boolean isVisible() {
			return _visible;
		}

		public boolean isDefault() {
			return _default;
		}

		public boolean isForced() {
			return _forced;
		}

	}

	private static final long serialVersionUID = 1L;

	/** the name of the role. */
	private String _authority;

	/** the behavior of the role. */
	private Modifier _modifier;

	/**
	 * Leaves both fields null. There are no setters, so the flag getters of such an instance throw
	 * NullPointerException.
	 */
	@Deprecated
	public AuthorityModel() {
	}

	public AuthorityModel(final String authority, final Modifier modifier) {
		_authority = authority;
		_modifier = modifier;
	}

	/**
	 * @return the name of the authority
	 */
	@Nonnull
	public String getAuthority() {
		return _authority;
	}

	/** @return true, if this is a forced role */
	public boolean isForced() {
		// The answer comes from the modifier alone, never from the authority name.
		return _modifier.isForced();
	}

	/** @return true, if this is the default role */
	public boolean isDefault() {
		return _modifier.isDefault();
	}

	/** @return true, if the role is visible */
	public boolean isVisible() {
		return _modifier.isVisible();
	}

	@Nonnull
	public Modifier getModifier() {
		return _modifier;
	}

	/**
	 * check for equality.
	 * 
	 * @param obj
	 *            the other object.
	 * @return true, if the objects are equal
	 */
	@Override
	public boolean equals(final Object obj) {
		// Both name and modifier must match, so the same authority with another modifier is a
		// different model.
		return (this == obj)
			|| ((obj != null) && (obj instanceof AuthorityModel)
				&& Objects.equal(((AuthorityModel) obj)._authority, _authority)
				&& Objects.equal(((AuthorityModel) obj)._modifier, _modifier));
	}

	/**
	 * @return hash code that s identical for the same items.
	 */
	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal models hash alike.
		return Objects.hashCode(_authority, _modifier);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("authority", _authority)
			.add("modifier", _modifier)
			.toString();
	}

	public static final Predicate<AuthorityModel> IS_FORCED = new NullIsFalsePredicate<AuthorityModel>() {

		@Override
		protected boolean applySafe(final AuthorityModel input) {
			return input.isForced();
		}
	};

	public static final Predicate<AuthorityModel> IS_DEFAULT = new NullIsFalsePredicate<AuthorityModel>() {

		@Override
		protected boolean applySafe(final AuthorityModel input) {
			return input.isDefault();
		}
	};

	public static final Predicate<AuthorityModel> IS_VISIBLE = new NullIsFalsePredicate<AuthorityModel>() {

		@Override
		protected boolean applySafe(final AuthorityModel input) {
			return input.isVisible();
		}
	};

	public static final Function<AuthorityModel, String> TO_NAME = new Function<AuthorityModel, String>() {

		@Override
		public String apply(final AuthorityModel input) {
			// A null model maps to a null name instead of throwing.
			return input != null ? input.getAuthority() : null;
		}
	};

}
