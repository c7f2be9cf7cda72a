package com.ellebex.superoperty.container;

import com.ellebex.superoperty.PropertyStringConverter;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The value is the list of the comma separated, trimmed, non-empty parts of the string; null or
 * blank gives an empty list.
 */
public class CollectionConverter implements PropertyStringConverter {

    private static final Splitter SPLITTER = Splitter.on(',').trimResults().omitEmptyStrings();

    @Override
    public void setConfiguration(@Nullable final String configuration) {
    }

    @Override
    @Nonnull
    public Object convert(@Nullable final String value) {
        return value == null ? ImmutableList.<String> of() : ImmutableList.copyOf(SPLITTER.split(value));
    }
}
