package de.braretix.onx.security.jwt;

import de.braretix.onx.security.model.ExternalLoginAuthenticationToken;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;

/**
 * This class is responsible to check the external authentication via a JSON Web Token.
 *
 * <p>It gets the JWT either from the Authorization header in the request (preferred) or as a request
 * parameter named 'jwt' and then passes it down to the applicable {@link
 * ExternalLoginAuthenticationProvider} class.
 */
public class ExternalLoginAuthenticationFilter extends AbstractAuthenticationProcessingFilter {

  private static final Logger LOG =
      LoggerFactory.getLogger(ExternalLoginAuthenticationFilter.class);

  public ExternalLoginAuthenticationFilter(
      @SuppressWarnings("TypeMayBeWeakened") @Nonnull final String defaultFilterProcessesUrl) {
    super(defaultFilterProcessesUrl);
  }

  /**
   * If an Authorization header is present at all, the jwt parameter is never read. A header that
   * is not a Bearer header fails instead of falling back to the parameter.
   */
  public Authentication attemptAuthentication(
      final HttpServletRequest request, final HttpServletResponse response)
      throws AuthenticationException {
    LOG.debug("Attempt login with JWT token");
    final String header = request.getHeader("Authorization");
    final String authToken;
    if (header != null) {
      if (!header.startsWith("Bearer ")) {
        throw new AuthenticationServiceException("No JWT token found in Authorization header");
      }
      // 7 is the length of "Bearer ". The remainder, which may be empty, is passed on unchecked.
      authToken = header.substring(7);
      LOG.debug("JWT token supplied as header");
    } else {
      authToken = request.getParameter("jwt");
      if (authToken == null) {
        throw new AuthenticationServiceException(
            "Neither JWT token found in Authorization header nor as request parameter");
      }
      LOG.debug("JWT token supplied as request parameter");
    }
    // This only extracts the token. Verification and the user lookup happen in the provider that
    // supports ExternalLoginAuthenticationToken.
    return getAuthenticationManager().authenticate(new ExternalLoginAuthenticationToken(authToken));
  }

}
