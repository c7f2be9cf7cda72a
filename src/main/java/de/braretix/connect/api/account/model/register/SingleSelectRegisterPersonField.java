/*
 * A choice field reporting the SINGLE_SELECT type. Choices and the show-label flag go to the
 * select base class unchanged, and this subclass adds no state.
 */
package de.braretix.connect.api.account.model.register;

import com.google.common.collect.ImmutableList;

public class SingleSelectRegisterPersonField extends AbstractSelectRegisterPersonField {
    public SingleSelectRegisterPersonField(final String name, final String label, final boolean required, final ImmutableList<RegisterPersonChoice> choices, final boolean showLabel) {
        super(name, label, required, choices, showLabel);
    }

    @Override
    public RegisterPersonFieldType getType() {
        return RegisterPersonFieldType.SINGLE_SELECT;
    }
}
