package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * the implementation of the {@link JucoIconType}.
 */
@ParametersAreNonnullByDefault
public class JucoIconTypeImpl implements JucoIconType {

	/** the unique identifier for serialization/deserialization. */
	private static final long serialVersionUID = 1L;

	/**
	 * A shared instance whose type stays "ok", since this class has no setter. Compare by getType:
	 * equals is not overridden, so two instances with the same type are not equal.
	 */
	public static final JucoIconTypeImpl OK = new JucoIconTypeImpl("ok");

	/** the name representing the icon. */
	private String _iconType;

	/**
	 * Leaves the type null.
	 */
	@Deprecated
	public JucoIconTypeImpl() {
	}

	/**
	 * creates a type.
	 * 
	 * @param iconType
	 *            the type.
	 */
	public JucoIconTypeImpl(final String iconType) {
		super();
		_iconType = iconType;
	}

	/**
	 * returns the type.
	 * 
	 * @return the icon's type
	 */
	@Override
	public String getType() {
		return _iconType;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("iconType", _iconType).toString();
	}

}
