/*
 * Extends a profile summary with name parts, titles and the caller's permissions on that profile,
 * and PeopleController returns it as the response body. The constructor copies the four base
 * fields out of an existing Profile and wraps the two permission flags in a nested object that
 * getAllowed exposes. Title and additional title may be null; the other values are expected to be
 * non-null.
 */
package de.braretix.mobile.api.people.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileDetails extends Profile{
    private final String _title;
    private final String _firstName;
    private final String _lastName;
    private final String _additionalTitle;
    private final ProfilePermissions _profilePermissions;

    public ProfileDetails(
            final Profile profile,
            @Nullable final String title,
            final String firstName,
            final String lastName,
            @Nullable final String additionalTitle,
            final boolean mayChatWith,
            final boolean mayEditProfile
            ) {
        // Reads the four base values from the given profile and keeps no reference to it, so the
        // argument must be non-null.
        super(profile.getId(), profile.getName(), profile.getState(), profile.getImageUrl());
        _title = title;
        _firstName = firstName;
        _lastName = lastName;
        _additionalTitle = additionalTitle;
        _profilePermissions = new ProfilePermissions(mayChatWith, mayEditProfile);
    }

    @CheckForNull
    public String getTitle() {
        return _title;
    }

    @Nonnull
    public String getFirstName() {
        return _firstName;
    }

    @Nonnull
    public String getLastName() {
        return _lastName;
    }

    @CheckForNull
    public String getAdditionalTitle() {
        return _additionalTitle;
    }

    @Nonnull
    public ProfilePermissions getAllowed() {
        return _profilePermissions;
    }


    /**
     * The type is private, so outside code reaches the flags only through the instance returned by
     * getAllowed. With a bean-style JSON mapper such as Jackson, the public getters would show up
     * as chatWith and editProfile under allowed.
     */
    private static final class ProfilePermissions {
        private final boolean _chatWith;
        private final boolean _editProfile;

        public ProfilePermissions(final boolean chatWith, final boolean editProfile) {
            _chatWith = chatWith;
            _editProfile = editProfile;
        }

        public boolean isChatWith() {
            return _chatWith;
        }

        public boolean isEditProfile() {
            return _editProfile;
        }
    }
}
