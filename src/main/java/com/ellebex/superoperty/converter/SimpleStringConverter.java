/*
 * Hands the stored string back unchanged as the value, ignoring any configuration.
 */
package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.PropertyStringConverter;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The value is the string itself.
 */
public class SimpleStringConverter implements PropertyStringConverter {

    @Override
    public void setConfiguration(@Nullable final String configuration) {
    }

    @Override
    @CheckForNull
    public Object convert(@Nullable final String value) {
        // Never throws; null stays null and blank stays blank.
        return value;
    }
}
