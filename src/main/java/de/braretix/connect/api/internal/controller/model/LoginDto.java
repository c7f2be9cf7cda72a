/*
 * Immutable Jackson request body for a login, with a required username and password and an
 * optional tenant id that stays null when the property is absent.
 */
package de.braretix.connect.api.internal.controller.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import org.jspecify.annotations.Nullable;

public class LoginDto {

	private final String _username;

	private final String _password;

	private final @Nullable TenantId _tenantId;

	@JsonCreator
	public LoginDto(
			@JsonProperty(value = "username",
					required = true) final String username,
			@JsonProperty(value = "password",
					required = true) final String password,
			@JsonProperty("tenantId") final @Nullable TenantId tenantId) {
		super();
		_username = username;
		_password = password;
		_tenantId = tenantId;
	}

	public String getPassword() {
		return _password;
	}

	public String getUsername() {
		return _username;
	}

	public @Nullable TenantId getTenantId() {
		return _tenantId;
	}

	/**
	 * Leaves the password out, so printing or logging the object does not expose it; the output
	 * lists only username and tenantId.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(getClass())//
				.add("username", _username)//
				.add("tenantId", _tenantId)//
				.toString();
	}
}
