/*
 * Persistence contract for the stored per-person values of profile attributes, addressed by
 * ProfileAttributeId, by person, or by profile, block and attribute name. Callers pass immutable
 * lists and sets of ibatis models or ids. The delete methods that take ids return an int.
 */
package de.braretix.onx.profile.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeIbatisModel;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The stored values of the persons' profile attributes.
 */
@ParametersAreNonnullByDefault
public interface ProfileAttributeDAO {

  void insertProfileAttributes(ImmutableList<ProfileAttributeIbatisModel> attributes);

  int deleteProfileAttributesByIds(ImmutableSet<ProfileAttributeId> ids);

  int deleteProfileAttributesByPersonIds(ImmutableSet<PersonId> personIds);

  int deleteAllProfileAttributesForMigration();

  /**
   * The result groups each person's attribute values under that person; a person with no stored
   * values does not appear as a key at all.
   */
  @Nonnull
  ImmutableListMultimap<PersonId, ProfileAttributeIbatisModel> getProfileAttributesByPersonIds(
      ImmutableSet<PersonId> personIds);

  /**
   * Replaces the given attributes, in one transaction.
   */
  void updateProfileAttributes(ImmutableList<ProfileAttributeIbatisModel> attributes);

  /**
   * blockIndex may be null; every other parameter is non-null, per the interface annotation.
   */
  void deleteProfileAttributesByName(ProfileId profileId, @Nullable Integer blockIndex,
      ImmutableList<String> attributeNames);
}
