/*
 * Extends Person with a single boolean read from the JSON property mayChatWith; every other
 * constructor parameter and its JSON name matches Person and is forwarded unchanged.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.ProfileId;

import org.jspecify.annotations.Nullable;

public class PersonDetails extends Person
{
    private static final long serialVersionUID = 1L;

    private final boolean _mayChatWith;

    public PersonDetails(@JsonProperty("id")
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
    final boolean pIsDeleted, @JsonProperty("mayChatWith")
    final boolean pMayChatWith)
    {
        super(pProfileId, pName, pFirstname, pLastname, pImageUrl, pImageUrlPattern, pLanguage, pActiveComponentTypes,
            pIsVisible, pIsActivated, pIsBlocked, pIsDeleted);
        // As a primitive boolean, a JSON object without mayChatWith is read as false rather than
        // null under Jackson's default settings.
        _mayChatWith = pMayChatWith;
    }

    public boolean isMayChatWith()
    {
        return _mayChatWith;
    }
}
