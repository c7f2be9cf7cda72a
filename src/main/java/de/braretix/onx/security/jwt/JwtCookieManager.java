/*
 * Contract for issuing the login token and writing it as a cookie. addCookie and
 * autoLoginNewTenant act on the response for an authentication, while createJwt only returns a
 * token string for a given authorization context.
 */
package de.braretix.onx.security.jwt;

import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.core.Authentication;

@ParametersAreNonnullByDefault
public interface JwtCookieManager {
  void addCookie(HttpServletRequest request, HttpServletResponse response, final Authentication authentication) throws JwtConfigurationException;

  void autoLoginNewTenant(HttpServletRequest request, HttpServletResponse response, final Authentication authentication) throws JwtConfigurationException;

  @Nonnull
  String createJwt(final AuthorizationContextWithUserId authContext) throws JwtConfigurationException;

}
