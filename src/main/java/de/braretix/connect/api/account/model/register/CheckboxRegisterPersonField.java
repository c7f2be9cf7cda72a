/*
 * A checkbox registration field that reports the CHECKBOX type and carries an html flag alongside
 * the common name, label and required data.
 */
package de.braretix.connect.api.account.model.register;

public class CheckboxRegisterPersonField extends RegisterPersonField {
    /**
     * Only read back through isHtml; this class does not interpret it.
     */
    private final boolean _html;

    public CheckboxRegisterPersonField(final String name, final String label, final boolean required, final boolean html) {
        super(name, label, required);

        _html = html;
    }

    @Override
    public RegisterPersonFieldType getType() {
        return RegisterPersonFieldType.CHECKBOX;
    }

    public boolean isHtml() {
        return _html;
    }
}
