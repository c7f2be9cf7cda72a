/*
 * An event recording that a profile was registered under a tenant. It defines toString for logging
 * but not equals or hashCode, so two events are equal only when they are the same object.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonRegisteredEvent implements ServerEvent {

	private final TenantId _tenantId;
	private final ProfileId _profileId;

	/**
	 * Takes the profile id first and the tenant id second, the reverse of the field order, so
	 * callers must not swap the arguments.
	 */
	public PersonRegisteredEvent(final ProfileId profileId, final TenantId tenantId) {
		_tenantId = tenantId;
		_profileId = profileId;
	}

	@Nonnull
	public TenantId getTenantId() {
		return _tenantId;
	}

	@Nonnull
	public ProfileId getProfileId() {
		return _profileId;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("tenantId", _tenantId)
				.add("profileId", _profileId)
				.toString();
	}
}
