/*
 * Immutable value object for a theme: its id, optional name, default flag and set of attributes,
 * built either from parts or by copying another ITheme. FROM_ITHEME and copyOf run each source
 * attribute through ThemeAttribute.FROM_ITHEME_ELEMENT, drop nulls and keep the source's default
 * flag. copyWithNewAttributes keeps the id, name and default flag of the given theme but swaps in
 * the given attributes. Lookups by attribute type go through a map built lazily from the attribute
 * set the first time getAttribute is called.
 */
package de.braretix.onx.design.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.common.business.LazyLoader;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Arrays;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@Deprecated
public final class Theme implements ITheme {

	/**
	 * Translate entities into value objects
	 *
	 */
	public static final Function<ITheme, Theme> FROM_ITHEME = new NullPermeableFunction<ITheme, Theme>() {
		@Override
		protected Theme applySafe(ITheme input) {
			return new Theme(input);
		}
	};

	/**
	 * Transform into IDs
	 *
	 */
	public static final Function<Theme, ThemeId> TO_ID = new NullPermeableFunction<Theme, ThemeId>() {
		@Override
		protected ThemeId applySafe(Theme input) {
			return input.getId();
		}
	};

	@Nonnull
	private final ThemeId _id;
	@CheckForNull
	private final String _name;
	private final boolean _defaultTheme;
	private final ImmutableSet<ThemeAttribute> _elements;
	/**
	 * Built on the first get() and held by the loader afterwards. When several attributes share a
	 * type, only the first one met in the set's iteration order is kept. For example, if A and B
	 * have the same type and A comes first, the map holds only A. The collected set guards the
	 * builder, since ImmutableMap.Builder rejects duplicate keys when build() runs.
	 */
	private final LazyLoader<ImmutableMap<ThemeAttributeType, ThemeAttribute>> _byAttributeType = new LazyLoader<ImmutableMap<ThemeAttributeType, ThemeAttribute>>() {
		@Override
		protected ImmutableMap<ThemeAttributeType, ThemeAttribute> load() {
			ImmutableMap.Builder<ThemeAttributeType, ThemeAttribute> builder = ImmutableMap.<ThemeAttributeType, ThemeAttribute> builder();

			Set<ThemeAttributeType> collected = Sets.newHashSet();
			for (ThemeAttribute attr : _elements) {
				ThemeAttributeType attributeType = attr.getAttributeType();
				if (collected.add(attributeType)) {
					builder.put(attributeType, attr);
				}
			}
			return builder.build();
		}
	};

	/**
	 * toSet also merges attributes that are equal by value and type, since ThemeAttribute equality
	 * ignores the theme id.
	 */
	private Theme(ITheme copyFrom) {
		this(copyFrom.getId(),
				copyFrom.getName(),
				FluentIterable.from(copyFrom.getThemeAttributes())
						.transform(ThemeAttribute.FROM_ITHEME_ELEMENT)
						.filter(Predicates.<ThemeAttribute> notNull())
						.toSet(),
				copyFrom.isDefaultTheme());
	}

	/**
	 * Themes made through this public constructor are never marked as the default theme.
	 */
	public Theme(@Nonnull ThemeId id,
			@Nullable String name,
			ImmutableSet<ThemeAttribute> elements) {
		this(id, name, elements, false);
	}

	private Theme(@Nonnull ThemeId id,
			@Nullable String name,
			ImmutableSet<ThemeAttribute> elements,
			boolean defaultTheme) {
		super();
		_id = id;
		_name = name;
		_elements = elements;
		_defaultTheme = defaultTheme;
	}

	@Nonnull
	public static Theme copyWithNewAttributes(ITheme theme,
			ImmutableSet<ThemeAttribute> attributes) {
		return new Theme(theme.getId(), theme.getName(), ImmutableSet.copyOf(attributes),
				theme.isDefaultTheme());
	}

	@Nonnull
	public static Theme copyOf(ITheme theme) {
		return new Theme(theme);
	}

	@Override
	@Nonnull
	public ThemeId getId() {
		return _id;
	}

	@Override
	@CheckForNull
	public String getName() {
		return _name;
	}

	@Override
	public ImmutableSet<ThemeAttribute> getThemeAttributes() {
		return _elements;
	}

	@Override
	public boolean isDefaultTheme() {
		return _defaultTheme;
	}

	/**
	 * Returns null when no attribute of that type is in the set.
	 */
	@CheckForNull
	public ThemeAttribute getAttribute(ThemeAttributeType type) {
		return _byAttributeType.get().get(type);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", _id).add("name", _name)
				.add("elements", _elements).toString();
	}

	@Nonnull
	private Object[] getHashObjects() {
		return new Object[] { _id, _name, _elements };
	}

	@Override
	public boolean equals(Object obj) {
		// The default flag is not compared, so a default and a non-default theme with the same id,
		// name and attributes are equal and share a hash code.
		return this == obj || obj != null && obj instanceof Theme
				&& Arrays.equals(getHashObjects(), ((Theme) obj).getHashObjects());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getHashObjects());
	}

}
