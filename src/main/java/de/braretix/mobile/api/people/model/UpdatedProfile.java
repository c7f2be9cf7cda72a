/*
 * Request body for the profile update endpoint, built by Jackson: optional base details plus a
 * list of profile sections. Each section nests blocks of key/value-list attributes.
 */
package de.braretix.mobile.api.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UpdatedProfile {
    private final UpdatedProfileDetails _profileDetails;
    private final ImmutableList<UpdatedProfileSection> _profileSections;

    @JsonCreator
    public UpdatedProfile(
            @Nullable @JsonProperty("profileDetails") final UpdatedProfileDetails profileDetails,
            @Nullable @JsonProperty("profileSections") final ImmutableList<UpdatedProfileSection> profileSections) {
        _profileDetails = profileDetails;
        // A missing or null profileSections property becomes an empty list, so readers can iterate
        // without checking for null; profileDetails stays null when it is absent.
        _profileSections = profileSections != null ? profileSections : ImmutableList.of();
    }

    @CheckForNull
    public UpdatedProfileDetails getProfileDetails() {
        return _profileDetails;
    }

    @Nonnull
    public ImmutableList<UpdatedProfileSection> getProfileSections() {
        return _profileSections;
    }
}
