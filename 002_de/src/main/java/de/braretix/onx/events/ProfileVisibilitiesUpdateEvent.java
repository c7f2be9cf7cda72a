/*
 * Update event for a ProfileId routed to visitProfileVisibilities; it equals only another instance
 * of the same class with an equal id.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nonnull;

public class ProfileVisibilitiesUpdateEvent extends UpdateEvent<ProfileId> {

    public ProfileVisibilitiesUpdateEvent(@Nonnull ProfileId profileId) {
        super(profileId);
    }

    @Override
    public <T> T accept(UpdateEventVisitor<T> visitor) {
        return visitor.visitProfileVisibilities(this);
    }

}
