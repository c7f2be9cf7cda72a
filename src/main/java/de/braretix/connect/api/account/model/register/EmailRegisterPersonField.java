/*
 * A text registration field that reports the EMAIL type. Maximum length and preset value pass
 * unchanged to the text base class, and no email format is checked here.
 */
package de.braretix.connect.api.account.model.register;

import org.jspecify.annotations.Nullable;

public class EmailRegisterPersonField extends AbstractTextRegisterPersonField {
    public EmailRegisterPersonField(final String name, final String label, final boolean required, final @Nullable Integer maxLength, final @Nullable String value) {
        super(name, label, required, maxLength, value);
    }

    @Override
    public RegisterPersonFieldType getType() {
        return RegisterPersonFieldType.EMAIL;
    }
}
