/*
 * Reads and writes the single stored profile attribute configuration model.
 */
package de.braretix.onx.profile.integration.persistence;

import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeConfigIbatisModel;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The stored profile attribute configuration (one JSON document).
 */
@ParametersAreNonnullByDefault
public interface ProfileConfigurationDAO {

  void setProfileAttributeConfig(ProfileAttributeConfigIbatisModel config);

  /**
   * CheckForNull: callers must handle a null result.
   */
  @CheckForNull
  ProfileAttributeConfigIbatisModel getProfileAttributeConfig();
}
