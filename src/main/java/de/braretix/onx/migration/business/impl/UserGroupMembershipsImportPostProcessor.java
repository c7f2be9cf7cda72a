/*
 * Turns each person of an imported batch into publisher calls: one add call per user group the
 * person gained, then one remove call per group the person lost.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.UserGroupMembershipsImportPublisher;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Publishes the user group memberships added and removed by the import of each person.
 */
@ParametersAreNonnullByDefault
public class UserGroupMembershipsImportPostProcessor implements ImportPostProcessor<PersonImportModel<?>> {

	/**
	 * Set once in the constructor and used for every call.
	 */
	private final UserGroupMembershipsImportPublisher _publisher;

	public UserGroupMembershipsImportPostProcessor(final UserGroupMembershipsImportPublisher publisher) {
		_publisher = publisher;
	}

	@Override
	public void process(final List<? extends PersonImportModel<?>> importModels,
			final ImportUpdateEventCollector eventCollector) {
		for (final PersonImportModel<?> model : importModels) {
			// The profile id is derived from the person's id, and every call for this model uses
			// it.
			final ProfileId profileId = model.getPerson().getId().asProfileId();
			// Models are handled in list order, and a person's additions go out before its
			// removals. An empty batch, or a model with no membership changes, publishes nothing.
			for (final UserGroupId userGroupId : model.getAddedUserGroupMemberships()) {
				_publisher.addProfileIdToUserGroup(profileId, userGroupId);
			}
			for (final UserGroupId userGroupId : model.getRemovedUserGroupMemberships()) {
				_publisher.removeProfileIdFromUserGroup(profileId, userGroupId);
			}
		}
	}
}
