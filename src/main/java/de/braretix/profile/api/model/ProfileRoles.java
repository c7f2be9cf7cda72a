/*
 * Pairs a profile id with its set of role names as an immutable JSON-mapped value; both properties
 * are required and stored unchanged.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The roles of a profile.
 */
@ParametersAreNonnullByDefault
public class ProfileRoles {
	private final ProfileId _id;
	private final ImmutableSet<String> _roles;

	@JsonCreator
	public ProfileRoles(
			@JsonProperty(value = "id", required = true) final ProfileId id,
			@JsonProperty(value = "roles", required = true) final ImmutableSet<String> roles) {
		_id = id;
		_roles = roles;
	}

	@Nonnull
	public ProfileId getId() {
		return _id;
	}

	@Nonnull
	public ImmutableSet<String> getRoles() {
		return _roles;
	}

	@Override
	public String toString() {
		// Prints the number of roles rather than their names, and 0 when the set is null, so a
		// profile with roles {"a","b"} shows roles=2.
		return MoreObjects.toStringHelper(getClass()).add("id", _id).add("roles", _roles == null ? 0 : _roles.size())
				.toString();
	}
}
