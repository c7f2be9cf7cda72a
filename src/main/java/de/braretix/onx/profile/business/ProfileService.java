/*
 * Service contract for profile operations that take an authorization context. It covers reading
 * profiles, sections and attributes with visibility applied, and editing attribute blocks and
 * sections. It also manages the attribute configuration, registration data, the profile image,
 * roles, name settings and personal data. Most reads come in a single-profile form and a bulk form
 * keyed by ProfileId. Write methods declare PermissionDeniedException or
 * ProfileValidationException for refused or invalid input.
 */
package de.braretix.onx.profile.business;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.profile.model.Profile;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfilePersonalData;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.profile.model.ProfileValidationErrorMessage;
import de.braretix.onx.profile.model.ProfileValidationException;

import java.io.IOException;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.multipart.MultipartFile;

@ParametersAreNonnullByDefault
public interface ProfileService
{
	/**
	 * Attribute names consist of word characters only (letters, digits, underscore); the inverse
	 * regex matches runs of any other characters, such as the space and "!" in "first name!".
	 */
	public static final String PROFILE_ATTRIBUTE_NAME_REGEX = "\\w+";
	public static final String PROFILE_ATTRIBUTE_NAME_INVERSE_REGEX = "\\W+";
	/**
	 * The compiled pattern has no anchors, so find() succeeds on any string containing one word
	 * character; checking a whole name needs matches().
	 */
	public static final Pattern PROFILE_ATTRIBUTE_IDENTIFIER_PATTERN = Pattern.compile(PROFILE_ATTRIBUTE_NAME_REGEX);


	/**
	 * May return null; callers must check the result before using it.
	 */
	@CheckForNull
	Profile getProfileById(ProfileId profileId, AuthorizationCheckContextWithUserId checkContext);

	boolean isAllowedToStartChat(AuthorizationCheckContextWithUserId checkContext);

	/**
	 * Returns the roles the checking user may edit on this profile; never null, but possibly
	 * empty.
	 */
	@Nonnull
	ImmutableSet<PersonRole> getEditableRolesForProfile(ProfileId profileId, AuthorizationCheckContextWithUserId context);

	@Nonnull
	ProfileAttributesConfiguration getAttributesConfiguration(AuthorizationContext context) throws PermissionDeniedException;

	/**
	 * Unlike getAttributesConfiguration, this accepts a null context.
	 */
	@Nonnull
	ProfileAttributesConfiguration getAttributesConfigurationForRegistration(@Nullable AuthorizationCheckContext context) throws PermissionDeniedException;

	/**
	 * profileId may be null, so a visible configuration can be requested without naming a profile.
	 */
	@Nonnull
	ProfileAttributesConfiguration getVisibleAttributesConfiguration(@Nullable ProfileId profileId,  AuthorizationCheckContext authorizationCheckContext) throws PermissionDeniedException;

	void setAttributesConfiguration(ProfileAttributesConfiguration configuration, AuthorizationCheckContext authorizationCheckContext) throws PermissionDeniedException, ProfileValidationException;

	/**
	 * Returns the block as saved, never null.
	 */
	@Nonnull
	ProfileAttributeBlock saveProfileAttributeBlock(ProfileId profileId, String profileSectionId, ProfileAttributeBlock profileAttributeBlock,
													AuthorizationContext authorizationCheckContextWithUserId
	) throws PermissionDeniedException, ProfileValidationException;

	void updateProfileAttributeSection(ProfileId profileId, String profileSectionId, ImmutableList<ProfileAttributeBlock> newBlocks,
									   AuthorizationCheckContextWithUserId authorizationCheckContextWithUserId) throws PermissionDeniedException, ProfileValidationException;

	/**
	 * Takes blocks keyed by a string; validateRegistrationProfileAttributes accepts the same map
	 * shape and reports messages instead of throwing.
	 */
	void saveProfileAttributeBlocksFromRegistration(ProfileId profileId, ImmutableMap<String, ProfileAttributeBlock> attributeBlocks,
													AuthorizationContext authorizationCheckContextWithUserId) throws PermissionDeniedException, ProfileValidationException;

	/**
	 * A multimap, so one key can carry several validation messages.
	 */
	@Nonnull
	ImmutableListMultimap<String, ProfileValidationErrorMessage> validateRegistrationProfileAttributes(ImmutableMap<String, ProfileAttributeBlock> attributeBlocks);

	@Nonnull
	ImmutableMap<String, Object> getProfileAttributesDefaultTranslations();




	/**
	 * The image arrives as a Spring MultipartFile; IOException is declared alongside the
	 * permission and ID failures.
	 */
	void saveProfileImage(ProfileId profileId, MultipartFile imageFile, AuthorizationCheckContext authorizationCheckContextWithUserId) throws PermissionDeniedException, InvalidIdServiceException,
			IOException;

	void deleteProfileImage(ProfileId profileId, AuthorizationCheckContext authorizationCheckContextWithUserId)
			throws IOException, ServiceException, ValidatableException;

	/**
	 * Gets the visible attribute configuration for each of the given profiles.
	 *
	 * @param profileIds           the IDs of the profiles for which to get the configurations
	 * @param checkContext         authorization check context
	 * @return a map that contains the visible attribute configuration for each profile
	 */

	@Nonnull
	ImmutableMap<ProfileId, ProfileAttributesConfiguration> getVisibleAttributesConfigurations(Set<ProfileId> profileIds, AuthorizationCheckContext checkContext);

	/**
	 * May return null; callers must check the section before use.
	 */
	@CheckForNull
	ProfileSection getProfileSection(ProfileId profileId, String sectionId, AuthorizationCheckContextWithUserId checkContext);

	/**
	 * Unlike the write-data method of the same name, this takes no attribute configuration and no
	 * hidden-field flag, and it returns an int.
	 */
	int deleteVisibleAndWritableProfileBlockAttributes(ProfileId profileId, String sectionId, int blockIndex,
													   AuthorizationContext checkContext);
	
	/**
	 * modelFilter selects which attribute configurations count. A Guava multimap holds no key
	 * without values, so a profile with no matching visible attribute has no entry.
	 */
	@Nonnull
	ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributes(Set<ProfileId> profileIds, Predicate<ProfileAttributeConfiguration> modelFilter, AuthorizationCheckContext checkContext);

	/**
	 * Same shape as getVisibleAttributes, but it takes no authorization context.
	 */
	@Nonnull
	ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributesForInternalUseOnly(final Set<ProfileId> profileIds,
			  final Predicate<ProfileAttributeConfiguration> modelFilter);

	@Nonnull
	ImmutableListMultimap<ProfileId, ProfileSection> getVisibleSections(Set<ProfileId> profileIds, AuthorizationCheckContext checkContext);

	@CheckForNull
	ProfileAttributes getVisibleAttributesById(final ProfileId profileId, final AuthorizationCheckContext checkContext);

	void savePersonRoles(final ProfileId profileId, final Set<PersonRole> newRoles, final AuthorizationCheckContext checkContext);

	/**
	 * Returns the updated profile, never null.
	 */
	@Nonnull
	Profile updateProfileNameSettings(ProfileId profileId, NameSettings nameSettings, AuthorizationCheckContextWithUserId checkContext) throws ValidatableException;

	@Nonnull
	ProfilePersonalData getProfilePersonalData(ProfileId profileId, AuthorizationContext checkContext) throws PermissionDeniedException, InvalidIdServiceException;

	/**
	 * Returns the personal data as saved; ValidatableException is declared in addition to the
	 * permission and ID failures.
	 */
	@Nonnull
	ProfilePersonalData saveProfilePersonalData(ProfileId profileId, ProfilePersonalData profilePersonalData, AuthorizationContext checkContext)
			throws PermissionDeniedException, InvalidIdServiceException, ValidatableException;

}
