package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.PropertyStringConverter;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The value is one string out of a list; the configuration names the class of the
 * {@link ValueListProvider} that offers the list. The value itself is kept as given, readers fall
 * back on their own default for a value not in the list.
 */
public class ListConverter implements PropertyStringConverter {

    private ValueListProvider _provider;

    @Override
    public void setConfiguration(@Nullable final String configuration) {
        if (configuration == null) {
            _provider = null;
            return;
        }
        try {
            _provider = Class.forName(configuration).asSubclass(ValueListProvider.class).getDeclaredConstructor()
                    .newInstance();
        } catch (final ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create value list provider " + configuration, e);
        }
    }

    @Nonnull
    public List<String> getValues() {
        return _provider != null ? _provider.getValues() : ImmutableList.<String> of();
    }

    @Override
    @CheckForNull
    public Object convert(@Nullable final String value) {
        return value;
    }
}
