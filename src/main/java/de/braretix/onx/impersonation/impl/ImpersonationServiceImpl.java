/*
 * Issues a short-lived login JWT that lets an authorized caller act as another person. becomeUser
 * first checks that the caller may perform BECOME_USER, then loads the target person. It validates
 * the target's account with the injected UserDetailsChecker and asks the permission service
 * whether the target holds a forbidden admin role. Either failure surfaces as
 * PermissionDeniedException. A token is issued only for a target that belongs to a tenant, and it
 * is valid for ten minutes.
 */
package de.braretix.onx.impersonation.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.NotFound;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.impersonation.ImpersonationService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.jwt.JwtConfigurationException;
import de.braretix.onx.security.jwt.JwtService;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
@SuppressWarnings("checkstyle:DesignForExtension")
public class ImpersonationServiceImpl implements ImpersonationService {

    /**
     * Passed to createLoginJWT as the token lifetime, so an impersonating session ends after ten
     * minutes.
     */
    public static final int IMPERSONATING_SESSION_LIFETIME_MINUTES = 10;
    /**
     * A target holding either of these roles is refused by checkForbiddenRoles.
     */
    public static final Set<Role> FORBIDDEN_ROLES = Set.of(Role.SUPERADMIN, Role.create("BACKENDADMIN"));

    private final PersonService _personService;
    private final JwtService _jwtService;
    private final UserDetailsChecker _userValidator;
    private final PermissionRequestConnector _permissionRequestConnector;

    public ImpersonationServiceImpl(
        final PersonService personService,
        final JwtService jwtService,
        final UserDetailsChecker userValidator,
        final PermissionRequestConnector permissionRequestConnector) {
        _personService = personService;
        _jwtService = jwtService;
        _userValidator = userValidator;
        _permissionRequestConnector = permissionRequestConnector;
    }

    @Override
    public String becomeUser(final AuthorizationCheckContext authCtx, final PersonId personId) {
        // This check runs first, so an unauthorized caller fails before the target person is even
        // loaded.
        authCtx.check(StaticAction.BECOME_USER);

        DBPerson targetPerson = _personService.getPersonById(personId);
        if (targetPerson == null) {
            // A missing person is reported as NotFound against the profile role built from the
            // requested id.
            throw new NotFound(Set.of(Role.profileRole(personId.getId())));
        }

        JustConnectUser userDetails = SecurityUtils.getJustConnectUser(targetPerson);

        // Failures from account validation and from the admin-role check are folded into one
        // generic PermissionDeniedException, so the caller can't tell which check failed; the
        // original exception is not attached as the cause.
        try {
            _userValidator.check(userDetails);
            checkForbiddenRoles(targetPerson.getId());
        }
        catch (AuthenticationException | PermissionDeniedException e) {
            throw new PermissionDeniedException("User is not allowed to be impersonated.");
        }

        // A person without a tenant has no tenant to put into the token, so such a person is
        // refused here.
        if (targetPerson.getTenantId() == null) {
            throw new PermissionDeniedException("User can not be impersonated due to not belonging to a tenant.");
        }

        final TenantId tenant = targetPerson.getTenantId();
        try {
            return _jwtService.createLoginJWT(targetPerson.getId(), tenant, IMPERSONATING_SESSION_LIFETIME_MINUTES);
        }
        catch (JwtConfigurationException e) {
            // A JWT configuration problem becomes a ServiceException naming the requested person
            // id; the original cause is dropped.
            throw new ServiceException("Could not create JWT for user " + personId);
        }
    }

    /**
     * Asks the permission connector whether the target's profile role holds any of
     * FORBIDDEN_ROLES. A single OK result among the returned values refuses the target, even if
     * every other role maps to a different result. An empty map lets the target pass.
     */
    private void checkForbiddenRoles(final PersonId personId) {
        Set<Role> targetPermissionRole = Set.of(Role.profileRole(personId.getId()));
        ImmutableMap<Role, AuthorizationResult> targetRoleMappings =
            _permissionRequestConnector.hasRoles(FORBIDDEN_ROLES, targetPermissionRole);
        boolean hasForbiddenRole = targetRoleMappings.values().stream().anyMatch(it -> it == AuthorizationResult.OK);
        if (hasForbiddenRole) {
            throw new PermissionDeniedException("User is admin and can't be impersonated");
        }
    }
}
