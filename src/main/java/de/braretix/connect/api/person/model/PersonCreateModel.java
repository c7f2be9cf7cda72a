/*
 * Mutable bean carrying the values for creating a person; every field starts null and stays null
 * until its setter runs, so all getters are marked as possibly null even though most setters
 * demand non-null input.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.format.annotation.DateTimeFormat;

public class PersonCreateModel {

    private String _firstname;
    private String _lastname;
    private String _email;
    /**
     * Request parameters bind the birthday only as an ISO date such as 2000-01-31, without a time
     * part.
     */
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private Date _birthday;
    private String _password;
    private String _title;
    /**
     * Boxed Booleans let an omitted flag stay null rather than reading as false.
     */
    private Boolean _activated;
    private Boolean _termsAccepted;
    private String _languageCode;

    @CheckForNull
    public String getFirstname() {
        return _firstname;
    }

    public void setFirstname(@Nonnull final String firstname) {
        _firstname = firstname;
    }

    @CheckForNull
    public String getLastname() {
        return _lastname;
    }

    public void setLastname(@Nonnull final String lastname) {
        _lastname = lastname;
    }

    @CheckForNull
    public String getEmail() {
        return _email;
    }

    public void setEmail(@Nonnull final String email) {
        _email = email;
    }

    /**
     * Jackson reads and writes this property as yyyy-MM-dd in CET, so an instant of
     * 2000-01-31T23:30Z (00:30 on 1 February in CET) comes out as 2000-02-01.
     */
    @CheckForNull
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "CET")
    public Date getBirthday() {
        return Dates.clone(_birthday);
    }

    public void setBirthday(@Nonnull final Date birthday) {
        _birthday = Dates.clone(birthday);
    }

    @CheckForNull
    public String getPassword() {
        return _password;
    }

    public void setPassword(@Nonnull final String password) {
        _password = password;
    }

    @CheckForNull
    public Boolean getActivated() {
        return _activated;
    }

    public void setActivated(@Nonnull final Boolean activated) {
        _activated = activated;
    }

    @CheckForNull
    public Boolean getTermsAccepted() {
        return _termsAccepted;
    }

    public void setTermsAccepted(@Nonnull final Boolean termsAccepted) {
        _termsAccepted = termsAccepted;
    }

    @CheckForNull
    public String getTitle() {
        return _title;
    }

    public void setTitle(@Nonnull final String title) {
        _title = title;
    }

    @CheckForNull
    public String getLanguageCode() {
        return _languageCode;
    }

    /**
     * Only the language code setter accepts null, so a caller can clear it explicitly.
     */
    public void setLanguageCode(@Nullable final String languageCode) {
        _languageCode = languageCode;
    }
}
