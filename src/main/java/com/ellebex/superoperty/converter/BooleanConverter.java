/*
 * Maps "true" and "false", ignoring case and surrounding spaces, to Boolean; null or blank gives
 * null.
 */
package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.PropertyStringConverter;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The value is a Boolean from "true" or "false" (any case); blank gives null.
 */
public class BooleanConverter implements PropertyStringConverter {

    @Override
    public void setConfiguration(@Nullable final String configuration) {
    }

    @Override
    @CheckForNull
    public Object convert(@Nullable final String value) {
        // Null, "" and "   " all give null, so blank clears the value instead of failing.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        final String v = value.trim();
        if ("true".equalsIgnoreCase(v)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(v)) {
            return Boolean.FALSE;
        }
        // Anything else, such as "yes" or "1", is rejected; the message carries the untrimmed
        // input.
        throw new IllegalArgumentException("not a boolean: " + value);
    }
}
