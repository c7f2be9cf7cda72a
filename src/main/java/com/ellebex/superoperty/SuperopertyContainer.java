package com.ellebex.superoperty;

import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyContainerListener;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds the properties of an application by name: per name a meta property, its base property and
 * the domain properties that override the base value for one domain.
 */
public class SuperopertyContainer {

    private final ConcurrentMap<String, BaseProperty> _baseProperties = Maps.newConcurrentMap();
    // key: property name, value: domain properties by domain
    private final ConcurrentMap<String, ConcurrentMap<String, DomainProperty>> _domainProperties =
            Maps.newConcurrentMap();
    private final List<SuperopertyContainerListener> _listeners = new CopyOnWriteArrayList<>();

    /**
     * Defines a property whose base value holds for all domains. A value already loaded for this
     * name (by a configurator) is kept, else the default value is set.
     *
     * @param converterConfiguration configuration of the converter, e.g. the class name of a value provider
     * @throws IllegalArgumentException if the converter rejects the value
     */
    @Nonnull
    public Property defineFinalProperty(@Nonnull final String name,
            @Nonnull final Class<? extends PropertyStringConverter> converterClass,
            @Nullable final String converterConfiguration, @Nullable final String description,
            @Nullable final String defaultValue) {
        return defineProperty(name, converterClass, converterConfiguration, description, InheritanceType.FINAL,
                defaultValue);
    }

    @Nonnull
    private synchronized Property defineProperty(@Nonnull final String name,
            @Nonnull final Class<? extends PropertyStringConverter> converterClass,
            @Nullable final String converterConfiguration, @Nullable final String description,
            @Nonnull final InheritanceType inheritance, @Nullable final String defaultValue) {
        final MetaProperty meta =
                new MetaProperty(name, converterClass, converterConfiguration, description, inheritance);
        BaseProperty base = _baseProperties.get(name);
        if (base == null) {
            base = new BaseProperty(this, meta);
            base.initStringValue(defaultValue);
            _baseProperties.put(name, base);
        } else {
            base.setMetaProperty(meta);
            for (final DomainProperty domainProperty : getDomainProperties(base.getMetaProperty())) {
                domainProperty.setMetaProperty(meta);
            }
            if (base.getStringValue() == null) {
                base.initStringValue(defaultValue);
            }
        }
        for (final SuperopertyContainerListener listener : _listeners) {
            listener.metaPropertyDefined(this, meta);
        }
        return base;
    }

    @CheckForNull
    public MetaProperty getMetaProperty(@Nonnull final String name) {
        final BaseProperty base = _baseProperties.get(name);
        return base != null ? base.getMetaProperty() : null;
    }

    /**
     * Returns the meta property of this name, or makes one (with a base property without value).
     */
    @Nonnull
    public synchronized MetaProperty getOrCreateMetaProperty(@Nonnull final String name,
            @Nonnull final Class<? extends PropertyStringConverter> converterClass,
            @Nullable final String converterConfiguration, @Nullable final String description,
            @Nonnull final InheritanceType inheritance) {
        final MetaProperty existing = getMetaProperty(name);
        if (existing != null) {
            return existing;
        }
        final MetaProperty meta =
                new MetaProperty(name, converterClass, converterConfiguration, description, inheritance);
        _baseProperties.put(name, new BaseProperty(this, meta));
        return meta;
    }

    @Nonnull
    public BaseProperty getBaseProperty(@Nonnull final MetaProperty meta) {
        final BaseProperty base = _baseProperties.get(meta.getName());
        if (base == null) {
            throw new IllegalArgumentException("unknown property " + meta.getName());
        }
        return base;
    }

    @Nonnull
    public List<DomainProperty> getDomainProperties(@Nonnull final MetaProperty meta) {
        final ConcurrentMap<String, DomainProperty> byDomain = _domainProperties.get(meta.getName());
        return byDomain != null ? ImmutableList.copyOf(byDomain.values()) : ImmutableList.<DomainProperty> of();
    }

    @CheckForNull
    public DomainProperty getDomainPropertyOrNull(@Nonnull final MetaProperty meta, @Nonnull final String domain) {
        final ConcurrentMap<String, DomainProperty> byDomain = _domainProperties.get(meta.getName());
        return byDomain != null ? byDomain.get(domain) : null;
    }

    /**
     * Returns the base property (domain null) or the domain property of the meta property, making
     * it if missing. A new base property gets the given value; a new domain property inherits the
     * base value.
     */
    @Nonnull
    public synchronized Property getOrCreateProperty(@Nonnull final MetaProperty meta, @Nullable final String domain,
            @Nullable final String value) {
        BaseProperty base = _baseProperties.get(meta.getName());
        if (base == null) {
            base = new BaseProperty(this, meta);
            base.initStringValue(value);
            _baseProperties.put(meta.getName(), base);
        }
        if (domain == null) {
            return base;
        }
        final ConcurrentMap<String, DomainProperty> byDomain =
                _domainProperties.computeIfAbsent(meta.getName(), k -> Maps.newConcurrentMap());
        DomainProperty domainProperty = byDomain.get(domain);
        if (domainProperty == null) {
            domainProperty = new DomainProperty(this, base, domain);
            byDomain.put(domain, domainProperty);
        }
        return domainProperty;
    }

    public void addSuperopertyContainerListener(@Nonnull final SuperopertyContainerListener listener) {
        _listeners.add(listener);
    }

    public void removeSuperopertyContainerListener(@Nonnull final SuperopertyContainerListener listener) {
        _listeners.remove(listener);
    }

    void fireAnyPropertyChange(@Nonnull final SuperopertyChangeEvent event) {
        for (final SuperopertyContainerListener listener : _listeners) {
            listener.anyPropertyChange(this, event);
        }
    }
}
