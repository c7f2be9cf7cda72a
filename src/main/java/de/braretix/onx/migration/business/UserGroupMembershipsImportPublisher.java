/*
 * Declares the two calls that each publish one membership change: one profile joining or leaving
 * one user group.
 */
package de.braretix.onx.migration.business;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Publishes user group memberships given by an import.
 */
@ParametersAreNonnullByDefault
public interface UserGroupMembershipsImportPublisher {

  void addProfileIdToUserGroup(ProfileId profileId, UserGroupId userGroupId);

  /**
   * The counterpart of the add call, taking the same profile and group pair.
   */
  void removeProfileIdFromUserGroup(ProfileId profileId, UserGroupId userGroupId);
}
