/*
 * Read-side data access for profile attributes. It returns the global attribute configuration, and
 * attribute values or sections for profiles, each read limited by a configuration the caller
 * passes in. The bulk variant takes a separate configuration for each profile.
 */
package de.braretix.onx.profile.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSection;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ProfileReadDataService {

	@Nonnull ProfileAttributesConfiguration getAttributesConfiguration();
	
	/**
	 * Each map entry pairs a profile with the configuration to read it under; the result is keyed
	 * by the same profile IDs.
	 */
	@Nonnull ImmutableMap<ProfileId,ProfileAttributes> getProfileAttributesByProfileId(Map<ProfileId,ProfileAttributesConfiguration> profileIdsWithConfigurations);
	
	@Nonnull ProfileAttributes getProfileAttributesByProfileId(ProfileId profileId, ProfileAttributesConfiguration profileAttributesConfiguration);

	/**
	 * sectionIds selects which sections to read; the result is keyed by section ID.
	 */
	@Nonnull ImmutableMap<String, ProfileSection> getProfileSection(ProfileId profileId, ImmutableSet<String> sectionIds, ProfileAttributesConfiguration profileAttributesConfiguration);
	
}
