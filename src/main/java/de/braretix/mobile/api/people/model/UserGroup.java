/*
 * Immutable summary of a user group: its id, its name, and a flag that marks it as the all-users
 * group. UserGroupDetails copies these three values into its own instance and adds permissions.
 */
package de.braretix.mobile.api.people.model;

import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UserGroup {
    private final UserGroupId _id;
    private final String _name;
    private final boolean _allUsersGroup;

    public UserGroup(
            final UserGroupId id,
            final String name,
            final boolean allUsersGroup) {
        _id = id;
        _name = name;
        _allUsersGroup = allUsersGroup;
    }

    @Nonnull
    public UserGroupId getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    public boolean isAllUsersGroup() {
        return _allUsersGroup;
    }
}
