/*
 * Holds the public profile data of a person on top of Participant. Language, active component
 * types and visibility are fixed at construction, while email, birthday, titles and a
 * dynamic-attributes URL are set afterwards through setters. The constructor parameters carry JSON
 * property names so Jackson can build an instance from a JSON object, and the getters supply the
 * serialized form. CurrentPerson and PersonDetails forward their shared arguments straight through
 * this constructor.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.message.model.Participant;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import org.jspecify.annotations.Nullable;

public class Person extends Participant
{
    private static final long serialVersionUID = 1L;

    private final @Nullable String _language;

    private final @Nullable ImmutableList<String> _activeComponentTypes;

    /**
     * This and the other non-final fields below start as null and are filled only through their
     * setters, never by the constructor.
     */
    private @Nullable String _email;

    private @Nullable Date _birthday;

    private @Nullable String _title;

    private @Nullable String _additionalTitle;

    private final boolean _visible;

    private @Nullable String _dynamicAttributesResourceUrl;

    public Person(@JsonProperty("id")
    final ProfileId pProfileId, @JsonProperty("name")
    final String pName, @JsonProperty("firstname")
    final @Nullable String pFirstname, @JsonProperty("lastname")
    final @Nullable String pLastname, @JsonProperty("imageUrl")
    final @Nullable String pImageUrl, @JsonProperty("imageUrlPattern")
    final @Nullable String pImageUrlPattern, @JsonProperty("language")
    final @Nullable String pLanguage, @JsonProperty("activeComponentTypes")
    final @Nullable ImmutableList<String> pActiveComponentTypes, @JsonProperty("visible")
    final boolean pIsVisible, @JsonProperty("activated")
    final @Nullable Boolean pIsActivated, @JsonProperty("blocked")
    final @Nullable Boolean pIsBlocked, @JsonProperty("deleted")
    final boolean pIsDeleted)
    {
        // Participant takes deleted, blocked and activated in the reverse of this constructor's
        // order, so keep that mapping when changing either signature.
        super(pProfileId, pName, pFirstname, pLastname, pImageUrl, pImageUrlPattern, pIsDeleted, pIsBlocked,
            pIsActivated);
        this._language = pLanguage;
        this._activeComponentTypes = pActiveComponentTypes;
        _visible = pIsVisible;
    }

    public @Nullable String getLanguage()
    {
        return _language;
    }

    public @Nullable ImmutableList<String> getActiveComponentTypes()
    {
        return _activeComponentTypes;
    }

    public @Nullable String getEmail()
    {
        return _email;
    }

    public void setEmail(final @Nullable String pEmail)
    {
        _email = pEmail;
    }

    /**
     * Serialized as a date-only string in CET, so an instant at 23:30 UTC in winter, when CET is
     * one hour ahead, is written as the following calendar day.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "CET")
    public @Nullable Date getBirthday()
    {
        return Dates.clone(_birthday);
    }

    public void setBirthday(final @Nullable Date pBirthday)
    {
        _birthday = Dates.clone(pBirthday);
    }

    public @Nullable String getTitle()
    {
        return _title;
    }

    public void setTitle(final @Nullable String pTitle)
    {
        this._title = pTitle;
    }

    public @Nullable String getAdditionalTitle()
    {
        return _additionalTitle;
    }

    public void setAdditionalTitle(final @Nullable String pAdditionalTitle)
    {
        _additionalTitle = pAdditionalTitle;
    }

    public @Nullable String getDynamicAttributesResourceUrl()
    {
        return _dynamicAttributesResourceUrl;
    }

    public void setDynamicAttributesResourceUrl(final String pDynamicAttributesResourceUrl)
    {
        _dynamicAttributesResourceUrl = pDynamicAttributesResourceUrl;
    }

    public boolean isVisible()
    {
        return _visible;
    }

    /**
     * Returns the same value as getId, the id handed to Participant as pProfileId, under a name
     * that matches its type.
     */
    public ProfileId getProfileId()
    {
        return this.getId();
    }

}
