package de.braretix.onx.security.service;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The logins of a person's mobile devices (kept by the auth service).
 */
@ParametersAreNonnullByDefault
public interface MobileLogoutService {

    void logoutFromMobileDevices(PersonId personId);

    long countMobileLogins(PersonId personId);
}
