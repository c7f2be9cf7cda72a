/*
 * Immutable Jackson request body carrying a required username and an optional tenant id; Jackson
 * rejects input without a username property, while a missing tenantId simply leaves that field
 * null.
 */
package de.braretix.connect.api.internal.controller.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.container.shared.model.TenantId;

import org.jspecify.annotations.Nullable;

public class LoadTenantUserDto {

	private final String _username;

	private final @Nullable TenantId _tenantId;

	@JsonCreator
	public LoadTenantUserDto(
			@JsonProperty(value = "username",
					required = true) final String username,
			@JsonProperty("tenantId") final @Nullable TenantId tenantId) {
		super();
		_username = username;
		_tenantId = tenantId;
	}

	public String getUsername() {
		return _username;
	}

	public @Nullable TenantId getTenantId() {
		return _tenantId;
	}

}
