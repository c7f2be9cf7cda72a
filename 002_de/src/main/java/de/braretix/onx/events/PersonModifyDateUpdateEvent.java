/*
 * Update event for a ProfileId routed to visitPersonModifyDate, the visitor-dispatched form keyed
 * by profile and not by person id.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonModifyDateUpdateEvent extends UpdateEvent<ProfileId> {

	public PersonModifyDateUpdateEvent(ProfileId itemId) {
		super(itemId);
	}

	@Override
	public <T> T accept(UpdateEventVisitor<T> visitor) {
		return visitor.visitPersonModifyDate(this);
	}

}
