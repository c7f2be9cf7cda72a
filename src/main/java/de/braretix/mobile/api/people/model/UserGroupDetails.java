/*
 * Adds the caller's write, manage and delete permissions to a user group summary. The constructor
 * copies the base fields out of an existing UserGroup and bundles the three flags into a nested
 * object that getAllowed returns.
 */
package de.braretix.mobile.api.people.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UserGroupDetails extends UserGroup {

    private final UserGroupPermissions _permissions;

    public UserGroupDetails(final UserGroup userGroup,
                            final boolean mayWrite,
                            final boolean mayManage,
                            final boolean mayDelete) {
        // The group argument must be non-null; its three values are read once here and the object
        // itself is not kept.
        super(userGroup.getId(), userGroup.getName(), userGroup.isAllUsersGroup());
        _permissions = new UserGroupPermissions(mayWrite, mayManage, mayDelete);
    }

    @Nonnull
    public UserGroupPermissions getAllowed() {
        return _permissions;
    }

    /**
     * Both the type and its constructor are private, so only the enclosing class creates
     * instances. Outside code can only read the flags, through the public getters on the instance
     * returned by getAllowed.
     */
    private static final class UserGroupPermissions {
        private final boolean _write;
        private final boolean _manage;
        private final boolean _delete;

        private UserGroupPermissions(final boolean write, final boolean manage, final boolean delete) {
            _write = write;
            _manage = manage;
            _delete = delete;
        }

        public boolean isWrite() {
            return _write;
        }

        public boolean isManage() {
            return _manage;
        }

        public boolean isDelete() {
            return _delete;
        }
    }
}
