/*
 * Converts person teaser data, stored person records and client profile updates into the mobile
 * API's profile models. A teaser is mapped into a Profile, with a state derived from its deleted,
 * active and blocked flags and an absolute user image URL. ProfileDetails wraps that Profile and
 * adds names, titles and two permission flags taken from the authorization context. Updated
 * profile blocks are checked against a section configuration: attributes with unknown names are
 * rejected, blank values are dropped and blocks with no attributes are left out. The class holds
 * no state.
 */
package de.braretix.mobile.api.people.service;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;

import de.braretix.mobile.api.people.model.Profile;
import de.braretix.mobile.api.people.model.ProfileDetails;
import de.braretix.mobile.api.people.model.ProfileState;
import de.braretix.mobile.api.people.model.UpdatedProfileAttribute;
import de.braretix.mobile.api.people.model.UpdatedProfileBlock;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonPlaceholderTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;

import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("MobileApiPeopleMapper")
@ParametersAreNonnullByDefault
public class PeopleMapper {

    @Autowired
    public PeopleMapper() {
    }

    /**
     * Null-tolerant entry point for callers whose teaser may be absent; any non-null teaser goes
     * through the same mapping as toProfile.
     */
    @CheckForNull
    public Profile toProfileNullable(@Nullable final PersonTeaserModel teaser) {
        return teaser == null ? null : toProfile(teaser);
    }

    @Nonnull
    public Profile toProfile(final PersonTeaserModel teaser) {
        // The profile ID comes from the teaser's ID, and the image URL is built even when the
        // teaser has no logo.
        return new Profile(
                teaser.getId().asProfileId(),
                teaser.getFullName(),
                getProfileState(teaser),
                getUserImageUrl(teaser.getLogo())
        );
    }

    @Nonnull
    public ProfileDetails toProfileDetails(final PersonTeaserModel teaser, final DBPerson dbPerson, final AuthorizationContext authContext) {
        final var profile = toProfile(teaser);
        final var firstName = teaser.getFirstname();
        final var lastName = teaser.getLastname();
        // Both titles are read before the placeholder check, but a placeholder's details get null
        // titles and false for both interaction flags.
        final var title = dbPerson.getTitle();
        final var additionalTitle = dbPerson.getAdditionalTitle();

        // Placeholders only expose their names and allow no interaction.
        if (teaser instanceof PersonPlaceholderTeaserModel) {
            return new ProfileDetails(profile, null, firstName, lastName, null, false, false);
        }

        // Edit permission is checked against this specific profile, so it can differ per viewed
        // person.
        final var mayEditProfile = authContext.may(teaser.getId().asProfileId(), StaticAction.PERSON_EDIT);
        // False only when the caller's user ID equals the teaser's ID, which stops a user from
        // chatting with themselves.
        final var mayChatWith = !authContext.getUserId().equals(teaser.getId());

        return new ProfileDetails(profile, title, firstName, lastName, additionalTitle, mayChatWith, mayEditProfile);
    }

    @Nonnull
    public ImmutableList<ProfileAttributeBlock> toProfileAttributeBlocks(
            final ImmutableList<UpdatedProfileBlock> updatedBlocks,
            final ProfileSectionConfiguration sectionConfig
    ) {
        // Blocks for which toProfileAttributeBlock returns null are dropped, so the result can be
        // shorter than the input; input order is kept.
        return updatedBlocks.stream()
                .map(updatedBlock -> toProfileAttributeBlock(updatedBlock, sectionConfig))
                .filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList());
    }

    @Nonnull
    private static ProfileState getProfileState(final boolean isActive, final boolean isBlocked) {
        // Blocked active gives BLOCKED and blocked inactive gives DEACTIVATED_BLOCKED; unblocked
        // active gives ACTIVE and unblocked inactive gives DEACTIVATED.
        if (isBlocked) {
            return isActive ? ProfileState.BLOCKED : ProfileState.DEACTIVATED_BLOCKED;
        }

        return isActive ? ProfileState.ACTIVE : ProfileState.DEACTIVATED;
    }

    @Nonnull
    private static ProfileState getProfileState(final PersonTeaserModel teaser) {
        // Deletion takes priority, so a deleted teaser is DELETED whatever its active and blocked
        // flags are.
        if (teaser.isDeleted()) {
            return ProfileState.DELETED;
        }

        return getProfileState(teaser.isActive(), teaser.isBlocked());
    }

    @Nonnull
    private static String getUserImageUrl(@Nullable final String imageName) {
        // The path always uses the original image size and the user image type's path segment.
        final var path = ImageUrlUtil.getImagePath(ImageSize.ORIGINAL, ImageType.USER_IMAGE.getPath());
        // The result is concatenated directly after the path, then ImageUrlUtil.appendServer turns
        // the relative path into the returned URL.
        final var name = ImageUrlUtil.imageOrDefault(imageName);
        return ImageUrlUtil.appendServer(path + name);
    }

    @CheckForNull
    private ProfileAttributeBlock toProfileAttributeBlock(final UpdatedProfileBlock updatedBlock, final ProfileSectionConfiguration sectionConfig) {
        final var updatedAttributes = updatedBlock.getAttributes().stream()
                .map(updatedAttribute -> toProfileAttribute(updatedAttribute, sectionConfig))
                .collect(ImmutableList.toImmutableList());

        // Only a block with zero attributes is discarded. An attribute whose values were all blank
        // is still kept with an empty value list, so it keeps its block alive.
        if (updatedAttributes.isEmpty()) {
            return null;
        } else {
            return new ProfileAttributeBlock(updatedBlock.getId(), updatedAttributes);
        }
    }

    @Nonnull
    private ProfileAttribute toProfileAttribute(final UpdatedProfileAttribute updatedAttribute, final ProfileSectionConfiguration sectionConfig) {
        final String attributeName = updatedAttribute.getKey();
        // The lookup uses exact, case-sensitive name equality and takes the first matching
        // configuration if names repeat.
        final ProfileAttributeConfiguration attributeConfig = sectionConfig.getAttributes().stream()
                .filter(attribute -> attribute.getName().equals(attributeName))
                .findFirst()
                .orElse(null);

        // The exception is unchecked; PeopleService catches it and wraps it as a validation error.
        if (attributeConfig == null) {
            throw new IllegalArgumentException("Attribute " + attributeName + " does not exist.");
        }

        // Blank strings are removed, for example ["a", " ", ""] becomes ["a"], while non-blank
        // values keep their surrounding whitespace.
        final var nonEmptyValues = updatedAttribute.getValues().stream()
                .filter(value -> !value.isBlank())
                .collect(ImmutableList.toImmutableList());

        return new ProfileAttribute(attributeName, attributeConfig.getType(), nonEmptyValues);
    }

}
