/*
 * Optional base-data changes carried by a profile update: first name, last name, title and
 * additional title. Every property may be absent or null and is stored as given, so a null here
 * cannot be told apart from a field the client left out.
 */
package de.braretix.mobile.api.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UpdatedProfileDetails {
    private final String _firstName;
    private final String _lastName;
    private final String _title;
    private final String _additionalTitle;

    /**
     * Nothing is trimmed or validated; an empty string is kept as an empty string and is distinct
     * from null.
     */
    @JsonCreator
    public UpdatedProfileDetails(
            @Nullable @JsonProperty("firstName") final String firstName,
            @Nullable @JsonProperty("lastName") final String lastName,
            @Nullable @JsonProperty("title") final String title,
            @Nullable @JsonProperty("additionalTitle") final String additionalTitle) {
        _firstName = firstName;
        _lastName = lastName;
        _title = title;
        _additionalTitle = additionalTitle;
    }

    @CheckForNull
    public String getFirstName() {
        return _firstName;
    }

    @CheckForNull
    public String getLastName() {
        return _lastName;
    }

    @CheckForNull
    public String getTitle() {
        return _title;
    }

    @CheckForNull
    public String getAdditionalTitle() {
        return _additionalTitle;
    }
}
