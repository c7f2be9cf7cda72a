package de.braretix.onx.security.service.impl;

import de.braretix.onx.person.shared.model.LoginException.LoginErrorCode;
import de.braretix.onx.security.service.AuthenticationExceptionErrorCodeMapper;

import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Service;

/**
 * A locked account is blocked, a disabled one not active; every other failure is a bad username or
 * password, so that a caller learns nothing about which accounts exist.
 */
@Service
public class AuthenticationExceptionErrorCodeMapperImpl implements AuthenticationExceptionErrorCodeMapper {

    @Override
    public LoginErrorCode getErrorCode(final AuthenticationException exception) {
        if (exception instanceof LockedException) {
            return LoginErrorCode.ACCOUNT_BLOCKED;
        }
        if (exception instanceof DisabledException) {
            return LoginErrorCode.ACCOUNT_NOT_ACTIVE;
        }
        return LoginErrorCode.BAD_PASSWORD_OR_USERNAME;
    }
}
