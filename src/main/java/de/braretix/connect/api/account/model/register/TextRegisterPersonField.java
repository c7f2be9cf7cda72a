/*
 * A plain text registration field reporting the TEXT type. Unlike the password field, it forwards
 * the caller's preset value as well as the maximum length to the text base class.
 */
package de.braretix.connect.api.account.model.register;

import org.jspecify.annotations.Nullable;

public class TextRegisterPersonField extends AbstractTextRegisterPersonField {
    public TextRegisterPersonField(final String name, final String label, final boolean required, final @Nullable Integer maxLength, final @Nullable String value) {
        super(name, label, required, maxLength, value);
    }

    @Override
    public RegisterPersonFieldType getType() {
        return RegisterPersonFieldType.TEXT;
    }
}
