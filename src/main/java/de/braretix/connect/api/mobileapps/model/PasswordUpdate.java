/*
 * Immutable JSON payload with a new password and the current one, which goes to PasswordProtected.
 * The constructor takes the new password first; Jackson binds by property name, so this order only
 * matters for direct Java calls.
 */
package de.braretix.connect.api.mobileapps.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PasswordUpdate extends PasswordProtected {

	private final String _newPassword;

	public PasswordUpdate(@JsonProperty("newPassword") final String newPassword,
						  @JsonProperty("password") final String password){
		super(password);
		_newPassword = newPassword;
	}

	public String getNewPassword() {
		return _newPassword;
	}
}
