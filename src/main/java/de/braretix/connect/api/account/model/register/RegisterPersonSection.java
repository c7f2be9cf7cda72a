/*
 * A named, labelled group of registration fields. It is the level between a tab and its fields,
 * and it keeps the fields in the order of the given list.
 */
package de.braretix.connect.api.account.model.register;

import com.google.common.collect.ImmutableList;

public class RegisterPersonSection {
    private final String _name;
    private final String _label;
    /**
     * Fields of mixed concrete types. Callers tell them apart through getType, and an empty list
     * is accepted.
     */
    private final ImmutableList<RegisterPersonField> _fields;

    public RegisterPersonSection(final String name, final String label, final ImmutableList<RegisterPersonField> fields) {
        super();
        _name = name;
        _label = label;
        _fields = fields;
    }

    public String getName() {
        return _name;
    }

    public ImmutableList<RegisterPersonField> getFields() {
        return _fields;
    }

    public String getLabel() {
        return _label;
    }
}
