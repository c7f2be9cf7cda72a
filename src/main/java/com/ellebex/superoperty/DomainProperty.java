/*
 * Keeps one domain's override of a meta property's value on top of a shared BaseProperty. Reads go
 * to the base while the value is inherited. The first set turns inheritance off and fires ADDED,
 * and clearLocalValue turns it back on and fires REMOVED.
 */
package com.ellebex.superoperty;

import com.ellebex.superoperty.event.ChangeType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The value of a meta property for one domain. Without a local value it inherits the base value.
 */
public final class DomainProperty extends Property {

    private final BaseProperty _base;
    private final String _domain;
    /**
     * Starts true, because a new domain property has no local value and reads the base.
     */
    private volatile boolean _valueInherited = true;

    DomainProperty(@Nonnull final SuperopertyContainer container, @Nonnull final BaseProperty base,
            @Nonnull final String domain) {
        super(container, base.getMetaProperty());
        _base = base;
        _domain = domain;
    }

    @Nonnull
    public String getDomain() {
        return _domain;
    }

    public boolean isValueInherited() {
        // FINAL wins over the flag, so a stored local value stays hidden even after a set.
        return _valueInherited || getMetaProperty().getInheritance() == InheritanceType.FINAL;
    }

    @Override
    @CheckForNull
    public String getStringValue() {
        return isValueInherited() ? _base.getStringValue() : super.getStringValue();
    }

    @Override
    @CheckForNull
    public Object getValue() {
        return isValueInherited() ? _base.getValue() : super.getValue();
    }

    @Override
    @CheckForNull
    ChangeType changeTypeOfSet(@Nullable final String oldValue, @Nullable final String newValue) {
        // Property.setStringValue reads the old value through getStringValue, so while inheriting
        // the old value here is the base value.
        return _valueInherited ? ChangeType.ADDED : super.changeTypeOfSet(oldValue, newValue);
    }

    @Override
    void valueSet() {
        _valueInherited = false;
    }

    /**
     * Drops the local value, so the base value holds again.
     */
    public void clearLocalValue() {
        if (_valueInherited) {
            return;
        }
        final String old;
        // The lock makes reading the local string and flipping the flag one step, matching the
        // lock that setStringValue holds while it stores.
        synchronized (this) {
            old = super.getStringValue();
            _valueInherited = true;
        }
        fireChange(ChangeType.REMOVED, old, _base.getStringValue());
    }
}
