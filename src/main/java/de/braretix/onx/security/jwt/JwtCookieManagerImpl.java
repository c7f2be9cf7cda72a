/*
 * Handles the login cookie across the Spring Security life cycle. On success it builds a login
 * token, stores it in an HTTP-only cookie at path /, and posts an event for the authenticated
 * person; on failure or logout it removes that cookie. Token creation goes through JwtService with
 * the configured session timeout as lifetime. The tenant claim comes from the user's authorization
 * context or from the current or stored tenant. autoLogin never restores a login from the cookie.
 */
package de.braretix.onx.security.jwt;

import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.util.CookieUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.PersonAuthenticatedEvent;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.security.SecurityUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.RememberMeServices;
import org.springframework.security.web.authentication.logout.LogoutHandler;
import org.springframework.stereotype.Service;

@Service("jwtCookieManager")
@ParametersAreNonnullByDefault
public class JwtCookieManagerImpl implements AuthenticationSuccessHandler, RememberMeServices, LogoutHandler, JwtCookieManager {

  private static final String JUST_ID_COOKIE_NAME = "just-id";

  /**
   * Read from the sessionTimeout property, 1440 when unset, and passed unchanged as the token
   * lifetime to JwtService.
   */
  private final int _sessionTimeout;

  private final PersonService _personService;

  private final JwtService _jwtService;

  private final AuthorizationContextProvider _authorizationContextProvider;

  private final JCEventBus _eventBus;

  @Autowired
  public JwtCookieManagerImpl(@SuppressWarnings({"SpringElInspection", "SpringElInspection"}) @Value("${sessionTimeout:1440}") final int sessionTimeout,
                              final PersonService personService,
                              final JwtService jwtService, final AuthorizationContextProvider authorizationContextProvider,
                              final JCEventBus eventBus) {
    super();
    _sessionTimeout = sessionTimeout;
    _personService = personService;
    _jwtService = jwtService;
    _authorizationContextProvider = authorizationContextProvider;
    _eventBus = eventBus;
  }

  public void logout(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final Authentication auth) {
    // The authentication is not used, so logout clears the cookie even when it is null.
    removeCookie(request, response);
  }

  /**
   * Returning null tells the remember-me machinery that no authentication was restored from the
   * request.
   */
  public Authentication autoLogin(
      final HttpServletRequest request, final HttpServletResponse response) {
    // JWTs are not checked here
    return null;
  }

  public void loginFail(final HttpServletRequest request, final HttpServletResponse response) {
    removeCookie(request, response);
  }

  /**
   * Every login of the filters (form, LDAP, JWT) ends here, so the person's last login is recorded here.
   */
  public void loginSuccess(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final Authentication authentication) {
    // The cookie is written first; if token creation throws, no event is posted.
    addCookie(request, response, authentication);
    final PersonId personId = SecurityUtils.getUserIdOrNull(authentication);
    // Authentications without a person id still pass through addCookie, which then clears the
    // cookie, but they post no event.
    if (personId != null) {
      _eventBus.post(new PersonAuthenticatedEvent(personId));
    }
  }

  @Override
  public void onAuthenticationSuccess(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final Authentication authentication) {
    // Takes the same path as loginSuccess; nothing here redirects or writes a response body.
    loginSuccess(request, response, authentication);
  }

  @Override
  public void addCookie(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final Authentication authentication) {
    // Resolves to the private overload taking an Authentication. JwtConfigurationException is
    // unchecked, so it passes out of here and no cookie is written.
    final String jwtToken = createJwt(authentication);
    if (jwtToken != null)
      CookieUtil.newCookie(JUST_ID_COOKIE_NAME, jwtToken)
                .maxAge(-1)
                .httpOnly(true)
                .request(request)
                .path("/")
                .add(response);
    else {
      // A null token means there is no person id, and removing the cookie keeps an earlier login's
      // token from staying behind.
      removeCookie(request, response);
    }
  }

  @Override
  public void autoLoginNewTenant(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final Authentication authentication) {
    // Issues a fresh cookie and event through loginSuccess; for a token that is not a
    // username/password token, the new tenant is taken from SecurityUtils.getTenantId when
    // present.
    loginSuccess(request, response, authentication);
  }

  private void removeCookie(final HttpServletRequest request, final HttpServletResponse response) {
    CookieUtil.removeCookie(JUST_ID_COOKIE_NAME, request, response);
  }

  @Override
  public String createJwt(final AuthorizationContextWithUserId authContext) {
    // An absent tenant becomes null, which JwtServiceImpl turns into a token without a tenantId
    // claim.
    return _jwtService.createLoginJWT(authContext.getUserId(), authContext.getOptionalTenantId()
                                                                          .orElse(null),
                                      _sessionTimeout);
  }

  @CheckForNull
  private String createJwt(final Authentication successfulAuthentication)
      throws JwtConfigurationException {
    PersonId pId = SecurityUtils.getUserIdOrNull(successfulAuthentication);
    if (pId == null)
      return null;
    // Username/password tokens take their tenant from the user's authorization context; other
    // tokens use the lookup below. Example: person 42 logging in by another token type with no
    // current tenant gets a token carrying the tenant stored for person 42.
    if (successfulAuthentication instanceof UsernamePasswordAuthenticationToken) {
      return createJwt(_authorizationContextProvider.getAuthorizationContextForUser(pId));
    } else {
      TenantId tId;
      // Prefer the tenant of the current authentication, fall back to the person's tenant
      Optional<TenantId> tenantFromAuthentication = SecurityUtils.getTenantId();
      if (tenantFromAuthentication.isPresent()) {
        tId = tenantFromAuthentication.get();
      } else {
        tId = _personService.getPersonByIdNotNull(pId).getTenantId();
      }
      return _jwtService.createLoginJWT(pId, tId, _sessionTimeout);
    }
  }

}
