/*
 * Immutable value holding a theme id, a value string and an attribute type, made directly or
 * copied from any IThemeAttribute. FROM_ITHEME_ELEMENT is the converter Theme uses when copying
 * attribute sets, and TO_TYPE extracts the type. Equality and hashing look only at value and type.
 */
package de.braretix.onx.design.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ThemeAttribute implements IThemeAttribute {

    public static final Function<IThemeAttribute, ThemeAttribute> FROM_ITHEME_ELEMENT =
            new Function<IThemeAttribute, ThemeAttribute>() {
                @Override
                public ThemeAttribute apply(IThemeAttribute input) {
                    // A null element maps to null, which Theme's copy constructor then removes
                    // with a notNull filter.
                    if (input == null) {
                        return null;
                    }
                    return new ThemeAttribute(input);
                }
            };
    public static final Function<ThemeAttribute, ThemeAttributeType> TO_TYPE =
            new Function<ThemeAttribute, ThemeAttributeType>() {
                @Override
                public ThemeAttributeType apply(ThemeAttribute attribute) {
                    // A null attribute fails here with a NullPointerException, because the method
                    // is called on it directly.
                    return attribute.getAttributeType();
                }
            };

    private final ThemeId _themeId;
    private final String _value;
    private final ThemeAttributeType _attributeType;

    private ThemeAttribute(IThemeAttribute origin) {
        this(origin.getThemeId(), origin.getValue(), origin.getAttributeType());
    }

    public ThemeAttribute(@Nullable ThemeId themeId, @Nullable String value, ThemeAttributeType attributeType) {
        super();
        _themeId = themeId;
        _value = value;
        _attributeType = attributeType;
    }

    @Nonnull
    public static ThemeAttribute copyOf(IThemeAttribute origin) {
        return new ThemeAttribute(origin);
    }

    @Override
    public ThemeId getThemeId() {
        return _themeId;
    }

    @Override
    public String getValue() {
        return _value;
    }

    @Override
    public ThemeAttributeType getAttributeType() {
        return _attributeType;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("themeId", _themeId).add("value", _value)
                .add("attribute", _attributeType).toString();
    }

    @Nonnull
    private Object[] getHashObjects() {
        // The theme id is left out, so two attributes with the same value and type from different
        // themes are equal. Inside an ImmutableSet they collapse into one entry.
        return new Object[] { _value, _attributeType };
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj != null && obj instanceof ThemeAttribute
                && Arrays.equals(getHashObjects(), ((ThemeAttribute) obj).getHashObjects());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getHashObjects());
    }
}
