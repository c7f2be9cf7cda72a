/*
 * Abstract base that stores the password; its package-private constructor lets only classes in
 * this package extend it.
 */
package de.braretix.connect.api.mobileapps.model;

public abstract class PasswordProtected {
	private final String _password;

	PasswordProtected(final String password){
		_password = password;
	}

	public String getPassword() {
		return _password;
	}
}
