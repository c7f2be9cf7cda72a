/*
 * Immutable bundle of a user's name parts, email, password and activation URL. Every getter turns
 * a null field into an empty string, so callers never see null. toString prints the raw fields, so
 * a null shows as null there, and it masks the password.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

public class UserData {

    private final String _fullName;

    private final String _firstName;

    private final String _lastName;

    private final String _prefix;

    private final String _suffix;

    private final String _email;

    private final String _password;

    private final String _activationUrl;
    


    /**
     * Any argument may be null. Nothing is validated or trimmed here; null handling happens only
     * on read.
     */
    public UserData(final String fullName, final String firstName, final String lastName, final String prefix, final String suffix,
            final String email, final String password, final String activationUrl) {
        _fullName = fullName;
        _firstName = firstName;
        _lastName = lastName;
        _prefix = prefix;
        _suffix = suffix;
        _email = email;
        _password = password;
        _activationUrl = activationUrl;
    }

    
    
    public String getFullName() {
        return Strings.nullToEmpty(_fullName);
    }



    public String getFirstName() {
        return Strings.nullToEmpty(_firstName);
    }



    public String getLastName() {
        return Strings.nullToEmpty(_lastName);
    }



    public String getPrefix() {
        return Strings.nullToEmpty(_prefix);
    }



    public String getSuffix() {
        return Strings.nullToEmpty(_suffix);
    }



    public String getEmail() {
        return Strings.nullToEmpty(_email);
    }



    /**
     * Returns the stored password unmasked; only toString hides it.
     */
    public String getPassword() {
        return Strings.nullToEmpty(_password);
    }



    public String getActivationUrl() {
        return Strings.nullToEmpty(_activationUrl);
    }



    /**
     * Reads the fields directly rather than through the getters, so a missing email prints as
     * email=null instead of an empty value.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("fullName", _fullName)
            .add("firstName", _firstName)
            .add("lastName", _lastName)
            .add("prefix", _prefix)
            .add("suffix", _suffix)
            .add("email", _email)
            .add("password", "********")
            .add("activationUrl", _activationUrl)
            .toString();
    }
}
