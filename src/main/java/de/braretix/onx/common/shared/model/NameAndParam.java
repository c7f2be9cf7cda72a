/*
 * Pairs a name with an optional parameter, has no setters and is compared by value. equals and
 * hashCode both run over the same two-element array from getHashObjects, which keeps them
 * consistent, and two null params compare as equal. toString renders name(param), or just the name
 * when there is no param.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class NameAndParam implements Serializable {

	public static final String PLACEHOLDER = "_";

	private static final long serialVersionUID = 1L;

	private String _name;

	private String _param;

	@Deprecated
	public NameAndParam() {
	}

	/**
	 * Copies only the creator's name; the creator itself is not kept.
	 */
	public NameAndParam(@Nonnull final Creator<?> creator, @Nullable final String param) {
		this(creator.getName(), param);
	}

	public NameAndParam(@Nonnull final String name, @Nullable final String param) {
		super();
		_name = name;
		_param = param;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getHashObjects());
	}

	@Override
	public boolean equals(final Object obj) {
		return
			this
				== obj || obj != null && ((obj instanceof NameAndParam)
				&& Arrays.equals(getHashObjects(), (((NameAndParam) obj).getHashObjects())));
	}

	@Nonnull
	public String getName() {
		return _name;
	}

	@CheckForNull
	public String getParam() {
		return _param;
	}

	@Override
	public String toString() {
		// Example: name "a" with param "b" gives a(b); a null param gives just a, while an empty
		// param gives a().
		return _param != null ? _name + "(" + _param + ")" : _name;
	}

	@Nonnull
	private Object[] getHashObjects() {
		return new Object[]{_name, _param};
	}

	/**
	 * Wraps a plain string as a NameAndParam with no parameter; a null input yields null.
	 */
	public static final Function<String, NameAndParam> FROM_STRING_NO_PARAM = new Function<String, NameAndParam>() {

		@Override
		public NameAndParam apply(final String input) {
			return input != null ? new NameAndParam(input, null) : null;
		}
	};
}
