package de.braretix.onx.security.service;

import com.google.common.collect.FluentIterable;

import javax.annotation.Nonnull;

import org.springframework.security.authentication.AuthenticationProvider;

/**
 * Something that authenticates through a list of providers.
 */
public interface HasAuthenticationProvider {

    @Nonnull
    FluentIterable<AuthenticationProvider> getProviders();
}
