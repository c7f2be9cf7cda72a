package de.braretix.onx.security.service;

import de.braretix.onx.person.shared.model.LoginException.LoginErrorCode;

import javax.annotation.Nonnull;

import org.springframework.security.core.AuthenticationException;

/**
 * Which login error the user is shown for a failed authentication.
 */
public interface AuthenticationExceptionErrorCodeMapper {

    @Nonnull
    LoginErrorCode getErrorCode(@Nonnull AuthenticationException exception);
}
