/*
 * Root of the registration form description: an ordered list of tabs, each holding sections that
 * in turn hold fields. It only stores and returns the list.
 */
package de.braretix.connect.api.account.model.register;

import com.google.common.collect.ImmutableList;

public class RegistrationFields {
    private final ImmutableList<RegisterPersonTab> _tabs;

    public RegistrationFields(final ImmutableList<RegisterPersonTab> tabs) {
        super();
        _tabs = tabs;
    }

    public ImmutableList<RegisterPersonTab> getTabs() {
        return _tabs;
    }
}
