/*
 * Holds one theme attribute setting: which ThemeAttributeType it is and its string value, which
 * may be null.
 */
package de.braretix.connect.api.theme.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ThemeAttribute {
    private final ThemeAttributeType _attributeType;
    private final String _value;

    public ThemeAttribute(final ThemeAttributeType attributeType, @Nullable final String value) {
        _attributeType = attributeType;
        _value = value;
    }

    @Nonnull
    public ThemeAttributeType getAttributeType() {
        return _attributeType;
    }

    /**
     * Not stored but derived from the attribute type on each call, so it always matches that enum
     * constant's data type.
     */
    @Nonnull
    public ThemeAttributeDataType getDataType() {
        return _attributeType.getDataType();
    }

    @CheckForNull
    public String getValue() {
        return _value;
    }
}
