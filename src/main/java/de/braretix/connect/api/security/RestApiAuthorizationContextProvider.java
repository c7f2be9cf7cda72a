/*
 * Builds the authorization check context for a REST request from the current Spring Security
 * authentication. resolve() returns null for unauthenticated requests. A request with a person id
 * gets a person context with a tenant. An OAuth client token gets a context built from its granted
 * authorities mapped to roles. Any other authentication gets null. getTenantId prefers the tenant
 * held by the security context and otherwise loads the person for remember-me logins.
 */
package de.braretix.connect.api.security;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.authorization.business.StaticRoles;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.ClientAuthenticationToken;
import de.braretix.onx.security.SecurityUtils;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.RememberMeAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class RestApiAuthorizationContextProvider {

	/**
	 * Strips the first "ROLE_" occurrence, e.g. "ROLE_ADMIN" becomes "ADMIN", then tries the
	 * static roles before falling back to PersonRole.valueOf.
	 */
	private static final Function<GrantedAuthority, Role> TO_ROLE = authority -> {
		final String roleName = authority.getAuthority().replaceFirst("ROLE_", "");
		final StaticRole byName = StaticRoles.getByName(roleName);
		return byName != null ? byName : PersonRole.valueOf(roleName);
	};

	private static final Logger LOG = LoggerFactory.getLogger(RestApiAuthorizationContextProvider.class);

	private final AuthorizationContextProvider _authorizationContextProvider;
	private final PersonService _personService;

	@Autowired
	public RestApiAuthorizationContextProvider(
			final AuthorizationContextProvider provider,
			final PersonService personService
	) {
		_authorizationContextProvider = provider;
		_personService = personService;
	}

	@CheckForNull
	public AuthorizationCheckContext resolve() {
		final Authentication auth = SecurityUtils.getAuthenticationOrNull();
		// A missing authentication and one not marked authenticated are treated alike and produce
		// no context.
		if (auth == null || !auth.isAuthenticated()) {
			//user is not logged in
			LOG.info("The user {} is not logged in, we are returning a not logged in auth context", auth);
			return null;
		}
		// The person id is checked before the token type, so a client token that also carries a
		// user id takes the person branch.
		final PersonId personId = SecurityUtils.getUserIdOrNull();
		// The tenant is resolved before branching but is only passed on in the person branch; the
		// client branch takes its tenant from the token itself.
		final TenantId tenantId = getTenantId();
		if (personId != null) {
			//user is logged in with a person
			return _authorizationContextProvider.getAuthorizationContext(personId, tenantId, null);
		} else if (auth instanceof ClientAuthenticationToken clientAuthenticationToken) {
			//user is logged in with a oauth client
			return _authorizationContextProvider.getAuthorizationCheckContextForRoles(
					clientAuthenticationToken.getTenantId(),
					clientAuthenticationToken.getAuthorities()
							.stream()
							.filter(Objects::nonNull)
							.map(TO_ROLE)
							.filter(Objects::nonNull)
							.collect(ImmutableSet.toImmutableSet())
			);
		} else {
			LOG.info("The authentication {} does not contain a valid Acme user and is not from an oauth client, we are returning a not logged in auth context", auth);
			return null;
		}
	}

	@CheckForNull
	private TenantId getTenantId() {
		final Optional<TenantId> tenantId = SecurityUtils.getTenantId();
		// orElseGet makes the person lookup lazy, so the database is read only when the security
		// context holds no tenant.
		return tenantId.orElseGet(() -> {
			final Authentication auth = SecurityUtils.getAuthenticationOrNull();
			if (auth instanceof RememberMeAuthenticationToken) {
				// for remember-me tokens the tenantId is obtained from the DBPerson
				final PersonId personId = SecurityUtils.getNonnullUserId();
				final DBPerson person = _personService.getPersonByIdNotNull(personId);
				return person.getTenantId();
			} else {
				// A null tenant is passed as is to the person authorization context.
				return null;
			}
		});
	}

}
