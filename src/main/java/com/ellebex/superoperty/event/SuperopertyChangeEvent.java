/*
 * Describes one value change of a Property: the change type and the string forms before and after.
 * Property.fireChange builds it and passes it to the property's own listeners and then to the
 * container listeners.
 */
package com.ellebex.superoperty.event;

import com.ellebex.superoperty.Property;

import java.util.EventObject;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Tells that a property's value changed.
 */
public class SuperopertyChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final ChangeType _type;
    /**
     * When a domain property starts its own value, the old value is the inherited base value; on
     * REMOVED the new value is the base value again.
     */
    private final String _oldStringValue;
    private final String _newStringValue;

    public SuperopertyChangeEvent(@Nonnull final Property source, @Nonnull final ChangeType type,
            @Nullable final String oldStringValue, @Nullable final String newStringValue) {
        super(source);
        _type = type;
        _oldStringValue = oldStringValue;
        _newStringValue = newStringValue;
    }

    @Override
    @Nonnull
    public Property getSource() {
        // The constructor accepts only a Property as source, so the cast matches what was passed
        // in.
        return (Property) super.getSource();
    }

    @Nonnull
    public ChangeType getType() {
        return _type;
    }

    @CheckForNull
    public String getOldStringValue() {
        return _oldStringValue;
    }

    @CheckForNull
    public String getNewStringValue() {
        return _newStringValue;
    }
}
