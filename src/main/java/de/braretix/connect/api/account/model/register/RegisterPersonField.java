/*
 * Common base for every registration field: holds the name, label and required flag, and requires
 * each subclass to name its kind through getType so callers can branch on it.
 */
package de.braretix.connect.api.account.model.register;

public abstract class RegisterPersonField {
    private final String _name;
    private final boolean _required;
    private final String _label;

    /**
     * Arguments come in the order name, label, required, and each subclass constructor passes them
     * on in that order.
     */
    public RegisterPersonField(final String name, final String label, final boolean required) {
        super();
        _name = name;
        _label = label;
        _required = required;
    }

    public String getName() {
        return _name;
    }

    public boolean isRequired() {
        return _required;
    }

    public String getLabel() {
        return _label;
    }

    public abstract RegisterPersonFieldType getType();
}
