/*
 * Immutable JSON payload that Jackson binds through the annotated constructor, carrying a new
 * email address plus the password.
 */
package de.braretix.connect.api.mobileapps.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EmailUpdate extends PasswordProtected {

	private final String _email;

	public EmailUpdate(@JsonProperty("email") final String email,
							@JsonProperty("password") final String password) {
		super(password);
		_email = email;
	}

	public String getEmail() {
		return _email;
	}

}
