package com.ellebex.superoperty;

import com.ellebex.superoperty.event.ChangeType;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.google.common.base.Objects;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A value of a container: the base property of a meta property, or its override for one domain.
 * The value is kept in its string form and converted by the meta property's converter when set.
 */
public abstract class Property {

    private final SuperopertyContainer _container;
    private volatile MetaProperty _meta;
    private volatile String _stringValue;
    private volatile Object _value;
    private final List<SuperopertyChangeListener> _listeners = new CopyOnWriteArrayList<>();

    Property(@Nonnull final SuperopertyContainer container, @Nonnull final MetaProperty meta) {
        _container = container;
        _meta = meta;
    }

    @Nonnull
    public MetaProperty getMetaProperty() {
        return _meta;
    }

    void setMetaProperty(@Nonnull final MetaProperty meta) {
        _meta = meta;
        _value = meta.convert(_stringValue);
    }

    @CheckForNull
    public String getStringValue() {
        return _stringValue;
    }

    @CheckForNull
    public Object getValue() {
        return _value;
    }

    /**
     * @throws IllegalArgumentException if the converter rejects the value
     */
    public void setStringValue(@Nullable final String value) {
        final Object converted = _meta.convert(value);
        final String old;
        final ChangeType type;
        synchronized (this) {
            old = getStringValue();
            type = changeTypeOfSet(old, value);
            _stringValue = value;
            _value = converted;
            valueSet();
        }
        if (type != null) {
            fireChange(type, old, value);
        }
    }

    /**
     * Sets the first value of a new property, without change events.
     */
    synchronized void initStringValue(@Nullable final String value) {
        _value = _meta.convert(value);
        _stringValue = value;
    }

    /**
     * @return the kind of change that setting newValue makes, null for none
     */
    @CheckForNull
    ChangeType changeTypeOfSet(@Nullable final String oldValue, @Nullable final String newValue) {
        return Objects.equal(oldValue, newValue) ? null : ChangeType.MODIFIED;
    }

    void valueSet() {
    }

    void fireChange(@Nonnull final ChangeType type, @Nullable final String oldValue, @Nullable final String newValue) {
        final SuperopertyChangeEvent event = new SuperopertyChangeEvent(this, type, oldValue, newValue);
        for (final SuperopertyChangeListener listener : _listeners) {
            listener.superopertyChange(event);
        }
        _container.fireAnyPropertyChange(event);
    }

    public void addSuperopertyChangeListener(@Nonnull final SuperopertyChangeListener listener) {
        _listeners.add(listener);
    }

    public void removeSuperopertyChangeListener(@Nonnull final SuperopertyChangeListener listener) {
        _listeners.remove(listener);
    }

    @Override
    public String toString() {
        return _meta.getName() + "=" + getStringValue();
    }
}
