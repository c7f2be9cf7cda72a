/*
 * A registration field with only a name, label and required flag that reports the DATE type; it
 * adds no state of its own.
 */
package de.braretix.connect.api.account.model.register;

public class DateRegisterPersonField extends RegisterPersonField {
    public DateRegisterPersonField(final String name, final String label, final boolean required) {
        super(name, label, required);
    }

    @Override
    public RegisterPersonFieldType getType() {
        return RegisterPersonFieldType.DATE;
    }
}
