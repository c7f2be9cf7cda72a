/*
 * Server event reporting that a profile's visibility settings changed. The profile id is both kept
 * in a field and passed to the AbstractImmutableEqualsObject base.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import javax.annotation.Nonnull;

public class ProfileVisibilitiesChangedEvent extends AbstractImmutableEqualsObject implements ServerEvent {
	private final ProfileId _profileId;

	public ProfileVisibilitiesChangedEvent(final @Nonnull ProfileId profileId) {
		super(profileId);
		this._profileId = profileId;
	}

	public @Nonnull ProfileId getProfileId() {
		return this._profileId;
	}

}
