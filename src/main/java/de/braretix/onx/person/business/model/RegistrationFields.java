/*
 * Carries the inputs a registration form is built from: the fixed registration attributes, the
 * profile sections configured for it, and optionally an invited email address. Instances cannot be
 * changed after construction. The values are exposed through plain getters, and toString lists all
 * three for logging.
 */
package de.braretix.onx.person.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.person.presentation.shared.model.StaticRegistrationAttribute;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RegistrationFields {
	private final ImmutableList<StaticRegistrationAttribute> _staticAttributes;
	private final ImmutableList<ProfileSectionConfiguration> _profileAttributeSections;
	private final String _invitedEmailAddress;

	/**
	 * Stores the arguments as given, without checks; only invitedEmailAddress may be null, because
	 * the class-wide non-null default covers the two lists.
	 */
	public RegistrationFields(final ImmutableList<StaticRegistrationAttribute> staticAttributes,
			final ImmutableList<ProfileSectionConfiguration> profileAttributeSections,
			@Nullable final String invitedEmailAddress) {
		_staticAttributes = staticAttributes;
		_profileAttributeSections = profileAttributeSections;
		_invitedEmailAddress = invitedEmailAddress;
	}

	@Nonnull
	public ImmutableList<StaticRegistrationAttribute> getStaticAttributes() {
		return _staticAttributes;
	}

	@Nonnull
	public ImmutableList<ProfileSectionConfiguration> getProfileAttributeSections() {
		return _profileAttributeSections;
	}

	/**
	 * Null whenever the constructor received null, so callers must check before use.
	 */
	@CheckForNull
	public String getInvitedEmailAddress() {
		return _invitedEmailAddress;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("staticAttributes", _staticAttributes)
				.add("profileAttributeSections", _profileAttributeSections)
				.add("invitedEmailAddress", _invitedEmailAddress)
				.toString();
	}

}
