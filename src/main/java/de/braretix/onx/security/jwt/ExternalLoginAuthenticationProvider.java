/*
 * Turns an external login token into an authenticated user. The raw token is verified with the
 * encrypted verifier bean, which must find a subject. The subject is parsed as a numeric person
 * id, and that person is loaded, converted to a user and checked for account status. Failures in
 * verification, parsing or lookup surface as IllegalArgumentException, while the account status
 * check throws its own exceptions.
 */
package de.braretix.onx.security.jwt;

import de.braretix.jwtfilter.keys.JwtKeyLoadingException;
import de.braretix.jwtfilter.verifier.JwtVerificationConstraintBuilder;
import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.ExternalLoginAuthenticationToken;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.model.JustConnectUserAuthenticationToken;
import de.braretix.onx.security.service.JustAuthenticationProvider;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AccountStatusUserDetailsChecker;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.stereotype.Service;

/**
 * This class is responsible to check the external authentication against the JWT token.
 */
@ParametersAreNonnullByDefault
@Service("externalLoginAuthenticationProvider")
public class ExternalLoginAuthenticationProvider implements JustAuthenticationProvider {

  private static final Logger LOG =
      LoggerFactory.getLogger(ExternalLoginAuthenticationProvider.class);

  /**
   * Stateless checker shared by all calls; it throws when the user is locked, disabled, expired or
   * has expired credentials, so such users get no authentication.
   */
  private final UserDetailsChecker _userDetailsChecker = new AccountStatusUserDetailsChecker();

  private final JwtVerifier _jwtVerifier;

  private final PersonReadDataService _personReadDataService;

  /**
   * The qualifier selects the verifier defined as encryptedJwtVerifier, the one that shares its
   * key cache with the encrypted generator.
   */
  @Autowired
  public ExternalLoginAuthenticationProvider(@Qualifier("encryptedJwtVerifier") final JwtVerifier jwtVerifier,
                                             final PersonReadDataService personReadDataService) {
    _jwtVerifier = jwtVerifier;
    _personReadDataService = personReadDataService;
  }

  @Override
  public boolean supports(final Class<?> authentication) {
    // Accepts the external login token class and its subclasses; the cast in getVerifiedJwtClaims
    // relies on callers honouring this.
    return ExternalLoginAuthenticationToken.class.isAssignableFrom(authentication);
  }

  @Override
  public Authentication authenticate(final Authentication authentication)
      throws AuthenticationException {
    JwtClaims verifiedJwtClaims = getVerifiedJwtClaims(authentication);
    return new JustConnectUserAuthenticationToken(getJustConnectUser(verifiedJwtClaims));
  }

  @Nonnull
  private JustConnectUser getJustConnectUser(final JwtClaims jwtClaims) {
    // The subject of the JWT carries the person's id
    String subject = null;
    try {
      subject = jwtClaims.getSubject();
      // Long.parseLong takes only a plain decimal long: a subject of "42" yields person id 42,
      // while "abc" or a null subject throws NumberFormatException, which is reported below with
      // the subject in the message.
      final PersonId personId = new PersonId(Long.parseLong(subject));
      final DBPerson person = _personReadDataService.getPersonById(personId);
      if (person == null) {
        throw new IllegalArgumentException("Invalid JWT, no User for subject id " + personId);
      }
      final JustConnectUser justConnectUser = SecurityUtils.getJustConnectUser(person);
      // Runs after the user is built from the loaded person, so an account that exists but is
      // disabled or locked still fails here.
      _userDetailsChecker.check(justConnectUser);
      return justConnectUser;
    } catch (final NumberFormatException e) {
      throw new IllegalArgumentException(
          "Invalid subject in JWT token: " + subject + " - expected a long!", e);
    } catch (final MalformedClaimException e) {
      throw new IllegalArgumentException("Malformed JWT token", e);
    }
  }

  @Nonnull
  private JwtClaims getVerifiedJwtClaims(final Authentication authentication) {
    try {
      // withRequireSubject makes verification fail for a token without a subject, so
      // getJustConnectUser normally receives one.
      final JwtVerificationConstraintBuilder verifcationConstraints = new JwtVerificationConstraintBuilder().withRequireSubject();
      final String token = ((ExternalLoginAuthenticationToken) authentication).getToken();
      final JwtClaims claims = _jwtVerifier.verify(verifcationConstraints, token);
      LOG.debug("JWT token successfully verified");
      return claims;
    } catch (final JwtKeyLoadingException | ClassCastException | InvalidJwtException ex) {
      LOG.error("Invalid JWT token ", ex);
      throw new IllegalArgumentException("Invalid JWT token");
    }
  }

}
