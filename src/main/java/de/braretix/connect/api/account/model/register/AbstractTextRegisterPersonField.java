/*
 * Base for text-like registration fields: adds an optional maximum length and an optional preset
 * value to the common name, label and required flag.
 */
package de.braretix.connect.api.account.model.register;

import org.jspecify.annotations.Nullable;

public abstract class AbstractTextRegisterPersonField extends RegisterPersonField {
    /**
     * Null when no maximum was supplied. Nothing in this class compares the value's length against
     * it.
     */
    private final @Nullable Integer _maxLength;
    /**
     * Preset value. It may be null, and the password subclass always passes null.
     */
    private final @Nullable String _value;

    public AbstractTextRegisterPersonField(final String name, final String label, final boolean required, final @Nullable Integer maxLength, final @Nullable String value) {
        super(name, label, required);

        _maxLength = maxLength;
        _value = value;
    }

    public @Nullable Integer getMaxLength() {
        return _maxLength;
    }

    public @Nullable String getValue() {
        return _value;
    }
}
