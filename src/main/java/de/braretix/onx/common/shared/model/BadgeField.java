package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * the "content" of a name-value-pair for a Badge.
 */
@ParametersAreNonnullByDefault
public class BadgeField implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Function<BadgeField, String> TO_NAME =
		new NullPermeableFunction<BadgeField, String>() {
			@Override
			protected String applySafe(final BadgeField input) {
				return input.getName();
			}
		};

	/** a helper to build a comma-separated list of the contents. */
	private static final Joiner CONTENT_LIST_JOINER = Joiner.on(',').skipNulls();

	/** the name of the field. */
	private String _name;

	/** the type of the field. */
	private BadgeFieldType _type;

	/** the content itself. */
	private ImmutableList<String> _contentList = ImmutableList.of();

	/**
	 * Leaves name and type null and the content list empty.
	 */
	@Deprecated
	public BadgeField() {
	}

	/**
	 * creates a new badgefield.
	 * 
	 * @param name
	 *            the name of the field.
	 * @param type
	 *            the type of the field.
	 * @param contents
	 *            the contents.
	 */
	public BadgeField(final String name, final BadgeFieldType type, final ImmutableList<String> contents) {
		super();
		_name = name;
		_type = type;
		_contentList = contents;
	}

	/**
	 * @return the name
	 */
	@Nonnull
	public String getName() {
		return _name;
	}

	/**
	 * @return the type
	 */
	@Nonnull
	public BadgeFieldType getType() {
		return _type;
	}

	/**
	 * @return the content
	 */
	@Nonnull
	public String getContent() {
		// Nulls are dropped, so [a, null, b] gives "a,b", and an empty list gives "". Commas
		// inside elements are not escaped.
		return CONTENT_LIST_JOINER.join(_contentList);
	}

	//CHECKSTYLE:OFF

	/**
	 * @param contentList
	 *            the contents to set
	 */
	public void setContentList(final ImmutableList<String> contentList) {
		// Replacing the list changes equals and hashCode, so do not call this while the badge sits
		// in a hash-based collection.
		_contentList = contentList;
	}

	//CHECKSTYLE:ON

	/**
	 * @return the contents
	 */
	@Nonnull
	public ImmutableList<String> getContentList() {
		return _contentList;
	}

	/**
	 * @return the hashCode
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(_name, _type, _contentList);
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
		if (this == obj) {
			return true;
		}

		// Compares exact classes, so a subclass instance never equals a plain BadgeField.
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}

		return equalsBadgeField((BadgeField) obj);
	}

	/**
	 * Content lists are compared element by element, in order.
	 */
	private boolean equalsBadgeField(final BadgeField other) {
		return Objects.equal(_name, other.getName()) &&
			Objects.equal(_type, other.getType()) &&
			Objects.equal(_contentList, other.getContentList());
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("name", _name)
			.add("type", _type)
			.add("contentList", _contentList)
			.toString();
	}
}
