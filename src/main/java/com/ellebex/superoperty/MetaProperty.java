/*
 * Names a property and fixes how its string is turned into a value. The constructor makes one
 * converter instance reflectively and configures it at once. Property then calls convert before it
 * stores any string, so a converter exception stops the set.
 */
package com.ellebex.superoperty;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Describes a property of a container: its name, converter, description and inheritance.
 */
public final class MetaProperty {

    private final String _name;
    private final Class<? extends PropertyStringConverter> _converterClass;
    private final String _converterConfiguration;
    private final String _description;
    private final InheritanceType _inheritance;
    /**
     * This one instance is shared by the base property and every domain property holding this meta
     * property.
     */
    private final PropertyStringConverter _converter;

    MetaProperty(@Nonnull final String name, @Nonnull final Class<? extends PropertyStringConverter> converterClass,
            @Nullable final String converterConfiguration, @Nullable final String description,
            @Nonnull final InheritanceType inheritance) {
        _name = name;
        _converterClass = converterClass;
        _converterConfiguration = converterConfiguration;
        _description = description;
        _inheritance = inheritance;
        try {
            // This needs a no-arg constructor; any reflective failure, including one thrown inside
            // that constructor, comes out as IllegalArgumentException.
            _converter = converterClass.getDeclaredConstructor().newInstance();
        } catch (final ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create converter " + converterClass.getName(), e);
        }
        // The configuration may be null; a converter such as ListConverter can throw here, so the
        // meta property is never built.
        _converter.setConfiguration(converterConfiguration);
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public Class<? extends PropertyStringConverter> getConverterClass() {
        return _converterClass;
    }

    @CheckForNull
    public String getConverterConfiguration() {
        return _converterConfiguration;
    }

    @CheckForNull
    public String getDescription() {
        return _description;
    }

    @Nonnull
    public InheritanceType getInheritance() {
        return _inheritance;
    }

    /**
     * Exceptions from the converter pass through unchanged to the caller that sets the value.
     */
    @CheckForNull
    Object convert(@Nullable final String value) {
        return _converter.convert(value);
    }

    @Override
    public String toString() {
        return _name;
    }
}
