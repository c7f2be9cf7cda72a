/*
 * Parses a trimmed decimal string into a Long; null or blank gives null.
 */
package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.PropertyStringConverter;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The value is a Long; blank gives null.
 */
public class LongConverter implements PropertyStringConverter {

    @Override
    public void setConfiguration(@Nullable final String configuration) {
    }

    @Override
    @CheckForNull
    public Object convert(@Nullable final String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            // For example " 42 " gives 42L, while "4.2" or a number beyond the Long range throws
            // NumberFormatException.
            return Long.valueOf(value.trim());
        } catch (final NumberFormatException e) {
            // That NumberFormatException is rewrapped so that callers see the
            // IllegalArgumentException the interface documents.
            throw new IllegalArgumentException("not a number: " + value, e);
        }
    }
}
