package de.braretix.onx.profile.business;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Cached reads and writes of the profile attribute configuration and values, in one service.
 */
@ParametersAreNonnullByDefault
public interface ProfileReadWriteDataService extends ProfileReadDataService, ProfileWriteDataService {
}
