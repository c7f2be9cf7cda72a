package de.braretix.onx.security.service;

import org.springframework.security.authentication.AuthenticationProvider;

/**
 * An authentication provider of the program, asked in turn by JustConnectAuthenticationManager.
 */
public interface JustAuthenticationProvider extends AuthenticationProvider {
}
