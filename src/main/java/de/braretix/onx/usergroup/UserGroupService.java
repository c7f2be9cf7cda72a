package de.braretix.onx.usergroup;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.usergroup.integration.persistence.UserGroupDAO;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for managing user groups.
 */
@Service
@ParametersAreNonnullByDefault
public class UserGroupService {
    private final UserGroupDAO _userGroupDAO;
    private final TransactionHelper _transactionHelper;

    @Autowired
    public UserGroupService(final TransactionHelper transactionHelper, final UserGroupDAO userGroupDAO) {
        _transactionHelper = transactionHelper;
        _userGroupDAO = userGroupDAO;
    }

    /**
     * Adds a new user group or updates an existing user group.
     *
     * @param group the user group to add or update
     */
    public void addOrUpdateUserGroup(final UserGroup group) {
        // No explicit transaction here, because the upsert is a single INSERT ... ON CONFLICT
        // statement.
        _userGroupDAO.upsertUserGroup(group);
    }

    /**
     * Removes a user group.
     *
     * @param groupId the ID of the user group to remove
     */
    public void removeUserGroup(final UserGroupId groupId) {
        _transactionHelper.doInTransactionWithoutResult(status -> _userGroupDAO.deleteUserGroup(groupId));
    }

    /**
     * Adds user group memberships.
     *
     * @param membersToAdd a multimap where keys are user group IDs and values are person IDs to add
     */
    public void addUserGroupMemberships(final ImmutableSetMultimap<UserGroupId, PersonId> membersToAdd) {
        // Empty input returns early, so no transaction is opened.
        if (membersToAdd.isEmpty()) {
            return;
        }
        // All pairs are inserted inside one transaction. Pairs that already exist are ignored by
        // the insert's ON CONFLICT DO NOTHING, so a redelivered batch is harmless.
        _transactionHelper
                .doInTransactionWithoutResult(status -> membersToAdd.forEach(_userGroupDAO::insertUserGroupMember));
    }

    /**
     * Removes user group memberships.
     *
     * @param membersToRemove a multimap where keys are user group IDs and values are person IDs to remove
     */
    public void removeUserGroupMemberships(final ImmutableSetMultimap<UserGroupId, PersonId> membersToRemove) {
        if (membersToRemove.isEmpty()) {
            return;
        }
        // Deleting a pair that is not stored affects no rows and does not fail.
        _transactionHelper
                .doInTransactionWithoutResult(status -> membersToRemove.forEach(_userGroupDAO::deleteUserGroupMember));
    }
}
