/*
 * A named, labelled tab holding an ordered list of sections. It is the middle level between
 * RegistrationFields and the sections that hold the actual fields.
 */
package de.braretix.connect.api.account.model.register;

import com.google.common.collect.ImmutableList;

public class RegisterPersonTab {
    private final String _name;
    /**
     * Sections in the order they were passed. No check rejects an empty or null list.
     */
    private final ImmutableList<RegisterPersonSection> _sections;
    private final String _label;

    public RegisterPersonTab(final String name, final String label, final ImmutableList<RegisterPersonSection> sections) {
        super();
        _name = name;
        _label = label;
        _sections = sections;
    }

    public String getName() {
        return _name;
    }

    public ImmutableList<RegisterPersonSection> getSections() {
        return _sections;
    }

    public String getLabel() {
        return _label;
    }
}
