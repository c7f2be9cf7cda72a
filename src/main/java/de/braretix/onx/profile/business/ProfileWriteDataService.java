/*
 * Write-side data access for profile attributes, with no authorization parameter on any method. It
 * stores the attribute configuration, saves a section, and inserts, merges or deletes single
 * attribute blocks. It also deletes attributes in bulk. Each deletion method and each block insert
 * or merge returns an int.
 */
package de.braretix.onx.profile.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ProfileWriteDataService
{

	void setConfiguration(ProfileAttributesConfiguration profileAttributesConfiguration);

	/**
	 * Takes a set of profiles and returns an int from one bulk deletion.
	 */
	int deleteProfileAttributesByProfileIds(ImmutableSet<ProfileId> profileIds);

	int deleteAllProfileAttributesForMigration();
	
	void saveProfileSection(ProfileId profileId, String profieSectionId, ImmutableList<ProfileAttributeBlock> newBlocks);
	
	/**
	 * The caller supplies the configuration and chooses through checkHiddenFields whether hidden
	 * fields are considered; blockIndex selects the block within the section.
	 */
	int deleteVisibleAndWritableProfileBlockAttributes(ProfileId profileId, final String sectionIdentifier, ProfileAttributesConfiguration configuration, int blockIndex, boolean checkHiddenFields);
	
	int deleteProfileAttributeBlock(final ProfileId profileId,
			final String sectionId, final int currentListEntryIndex);
	
	int insertProfileAttributeBlock(ProfileId profileId,
			final String sectionId, final ProfileAttributeBlock profileAttributeBlock);

	int mergeProfileAttributeBlock(ProfileId profileId,
			final String sectionId, final ProfileAttributeBlock profileAttributeBlock);

}
