/*
 * A text registration field reporting the PASSWORD type, built without a preset value.
 */
package de.braretix.connect.api.account.model.register;

import org.jspecify.annotations.Nullable;

public class PasswordRegisterPersonField extends AbstractTextRegisterPersonField {
    public PasswordRegisterPersonField(final String name, final String label, final boolean required, final @Nullable Integer maxLength) {
        // The preset value is always null, so getValue on a password field never returns text.
        super(name, label, required, maxLength, null);
    }

    @Override
    public RegisterPersonFieldType getType() {
        return RegisterPersonFieldType.PASSWORD;
    }
}
