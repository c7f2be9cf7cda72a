/*
 * Authenticates a username and password through a Spring Security AuthenticationManager and
 * returns the matching person record. The credentials are trimmed, authenticated by the manager,
 * and the resulting principal must be a JustConnectUser that then passes the UserDetailsChecker.
 * Its person id is then looked up through the person read service. An AuthenticationException from
 * the manager or the checker is logged and rethrown as a LoginException whose code comes from the
 * error mapper.
 */
package de.braretix.onx.security.service.impl;

import com.google.common.base.Strings;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.LoginException;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.service.AuthenticationExceptionErrorCodeMapper;
import de.braretix.onx.security.service.JustConnectAuthenticationService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.stereotype.Service;

/**
 * Implements the necessary method to authenticate a user using spring security.
 *
 */
@Service("authenticationService")
@ParametersAreNonnullByDefault
public class JustConnectAuthenticationServiceImpl implements JustConnectAuthenticationService {

	private static final Logger LOG = LoggerFactory.getLogger(JustConnectAuthenticationServiceImpl.class);
	
	private final AuthenticationManager _authenticationManager;
	private final UserDetailsChecker _userValidator;
	private final AuthenticationExceptionErrorCodeMapper _errorMapper;
	private final PersonReadDataService _personReadDataService;

	@Autowired
	public JustConnectAuthenticationServiceImpl(
			@Qualifier("authenticationManager") final AuthenticationManager authenticationManager, 
			final UserDetailsChecker userValidator,
			final AuthenticationExceptionErrorCodeMapper errorMapper,
			final PersonReadDataService personReadDataService) {
		_authenticationManager = authenticationManager;
		_userValidator = userValidator;
		_errorMapper = errorMapper;
		_personReadDataService = personReadDataService;
	}
	
	@Override
	public DBPerson authenticate(final String username,	final String password) throws LoginException {
		// The lookup runs only after authentication and the user check both succeeded, so a null
		// person means the credentials were accepted but no person record exists; this is reported
		// as ACCOUNT_NOT_ACTIVE rather than as a credential error.
		final DBPerson existingPerson = _personReadDataService.getPersonById(authenticateToPersonId(username, password));
		if (existingPerson == null) {
			throw new LoginException(LoginException.LoginErrorCode.ACCOUNT_NOT_ACTIVE);
		}
		return existingPerson;
	}

	private PersonId authenticateToPersonId(final String username, final String password) throws LoginException {
		return SecurityUtils.getUserId(authenticateToUser(username, password));
	}
	
	private JustConnectUser authenticateToUser(final String username, 	final String password) throws LoginException {
		try {
			// Both values are trimmed before building the token, so " bob " and "bob" authenticate
			// alike, and a password is compared without its leading or trailing spaces.
			final Authentication authentication = _authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(
	                trimmedNotNull(username), trimmedNotNull(password)));
	        return checkForValidUser(authentication);
		} catch (final AuthenticationException ae) {
			// The logged username is the untrimmed value the caller passed in.
			LOG.info("authentication for username " + username + " failed! ", ae);
            final LoginException.LoginErrorCode errorCode = _errorMapper.getErrorCode(ae);
            throw new LoginException(errorCode);
		}
	}
	
    @Nonnull
	private JustConnectUser checkForValidUser(final Authentication authentication) throws LoginException {
		// A null result means the principal could not be read as a JustConnectUser; the caller
		// then gets the generic BAD_PASSWORD_OR_USERNAME code, while the cause goes only to the
		// error log.
		final JustConnectUser user = SecurityUtils.getJustConnectUser(authentication);
		if(user == null) {
			LOG.error("Unexpected principal found in authentication {}! Please make sure "
					+ "security is setup to return a JustConnectUser as principal!", authentication);
			throw new LoginException(LoginException.LoginErrorCode.BAD_PASSWORD_OR_USERNAME);
		}
		try {
			// The checker runs only after the manager accepted the credentials, and its failures
			// go through the same error mapper as credential failures, so the caller sees one kind
			// of exception.
			_userValidator.check(user);	
			return user;			
        } catch (final AuthenticationException ae) {
            LOG.info("authentication for username " + user.getUsername() + " failed! ", ae);
            final LoginException.LoginErrorCode errorCode = _errorMapper.getErrorCode(ae);
            throw new LoginException(errorCode);
        }
	}
	
	@Nonnull
	private static String trimmedNotNull(@Nullable final String s) {
		// Guava's nullToEmpty turns null into an empty string before trimming, so the token never
		// holds null.
		return Strings.nullToEmpty(s).trim();
	}
}
