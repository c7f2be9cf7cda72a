/*
 * Server event carrying the ProfileId whose visibilities changed, alongside the visitor-dispatched
 * ProfileVisibilitiesUpdateEvent.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import javax.annotation.Nonnull;

public class ProfileVisibilitiesChangedEvent extends AbstractImmutableEqualsObject implements ServerEvent {

    private final ProfileId _profileId;

    public ProfileVisibilitiesChangedEvent(@Nonnull ProfileId profileId) {
        // The profile id also goes to AbstractImmutableEqualsObject, the same pattern
        // PersonRolesChangedEvent follows with its fields.
        super(profileId);
        _profileId = profileId;
    }

    @Nonnull
    public ProfileId getProfileId() {
        return _profileId;
    }
}
