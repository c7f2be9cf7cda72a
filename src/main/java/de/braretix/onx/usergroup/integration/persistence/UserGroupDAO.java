package de.braretix.onx.usergroup.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

/**
 * Data access object for user groups.
 */
@Service
@ParametersAreNonnullByDefault
public class UserGroupDAO {
    private final UserGroupMapper _userGroupMapper;

    public UserGroupDAO(final UserGroupMapper userGroupMapper) {
        this._userGroupMapper = userGroupMapper;
    }

    /**
     * Finds a user group by its ID.
     *
     * @param userGroupId the ID of the user group
     * @return the user group, or null if not found
     */
    public UserGroup findUserGroup(final UserGroupId userGroupId) {
        // Returns null when no row has this id.
        return this._userGroupMapper.getUserGroupById(userGroupId);
    }

    /**
     * Upserts a user group.
     * If the group already exists, it updates its properties; otherwise, it creates a new group.
     *
     * @param group the user group to upsert
     */
    public void upsertUserGroup(final UserGroup group) {
        // The id is the conflict key. For an existing id, the tenant, name and flag are
        // overwritten with the values given here.
        this._userGroupMapper.upsertUserGroup(group.getGroupId(), group.getName(), group.getTenantId(),
                group.getIsAllTenantUsersGroup());
    }

    /**
     * Deletes a user group by its ID.
     *
     * @param groupId the ID of the user group to delete
     */
    public void deleteUserGroup(final UserGroupId groupId) {
        // Deleting an unknown id matches no rows and does not fail.
        this._userGroupMapper.deleteUserGroup(groupId);
    }

    /**
     * Gets the members of several user groups.
     *
     * @param userGroupIds the IDs of the user groups
     * @return the set of person IDs in the user groups
     */
    @Nonnull
    public Set<PersonId> getUserGroupMembers(final Set<UserGroupId> userGroupIds) {
        // The ids are expanded into an SQL IN list, so callers should pass at least one id.
        return this._userGroupMapper.getUserGroupMembers(userGroupIds);
    }

    /**
     * Inserts a member into a user group.
     *
     * @param groupId  the ID of the user group
     * @param personId the ID of the person to add
     */
    public void insertUserGroupMember(final UserGroupId groupId, final PersonId personId) {
        // Inserting a membership that already exists is a no-op, so repeated messages are
        // harmless.
        this._userGroupMapper.insertUserGroupMember(groupId, personId);
    }

    /**
     * Deletes a member from a user group.
     *
     * @param groupId  the ID of the user group
     * @param personId the ID of the person to remove
     */
    public void deleteUserGroupMember(final UserGroupId groupId, final PersonId personId) {
        this._userGroupMapper.deleteUserGroupMember(groupId, personId);
    }
}
