/*
 * Holds the description of one fixed registration attribute: its name, whether it must be filled
 * in, and an optional maximum length. The three-argument constructor sets all values. No setters
 * exist, so a built instance keeps its values.
 */
package de.braretix.onx.person.presentation.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class StaticRegistrationAttribute implements Serializable
{
    public StaticRegistrationAttribute(@Nonnull final String name, final boolean required,
        @Nullable final Integer maxLength)
    {
        super();
        _name = name;
        _required = required;
        _maxLength = maxLength;
    }

    private static final long serialVersionUID = 1L;

    private String _name;

    private boolean _required;

    /**
     * Null when no maximum length was passed in; getMaxLength then returns null, so callers must
     * check before using it as a limit.
     */
    private Integer _maxLength;

    /**
     * Leaves _name null and _required false, even though getName is declared non-null.
     */
    @Deprecated
    public StaticRegistrationAttribute()
    {
        // nothing to do
    }

    @Nonnull
    public String getName()
    {
        return _name;
    }

    public boolean isRequired()
    {
        return _required;
    }

    @CheckForNull
    public Integer getMaxLength()
    {
        return _maxLength;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("name", _name)
            .add("required", _required)
            .add("maxLength", _maxLength)
            .toString();
    }
}
